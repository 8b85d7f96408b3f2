/*
 * Shows a list of Ingresso tickets, one row per ticket, with its number, status text and color,
 * description and, for nominal tickets with holder data, the holder's name. Status text and color
 * come from an IngressoExtendido built for each bound row. Each view holder keeps the ticket it
 * was last bound to and hands it to the constructor's listener when its row is tapped. setTickets
 * only swaps the list reference, so the caller must call notifyDataSetChanged afterwards, as
 * EventTicketListActivity does.
 */
package br.com.lansatix.controlador.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.models.IngressoExtendido;

import io.swagger.client.model.Ingresso;

import java.util.List;

public class EventTicketListRecyclerViewAdapter extends RecyclerView.Adapter<EventTicketListRecyclerViewAdapter.EventTicketListItemViewHolder> {

    public interface EventTicketListOnItemClickListener {
        void onClick(Ingresso ingresso);
    }

    private Context context;
    private List<Ingresso> tickets;

    private EventTicketListOnItemClickListener listener;



    public EventTicketListRecyclerViewAdapter(Context context, List<Ingresso> tickets, EventTicketListOnItemClickListener listener) {
        this.context = context;
        this.tickets = tickets;
        this.listener = listener;
    }

    @Override
    public EventTicketListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_event_ticket_list_item, null);
        return new EventTicketListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventTicketListItemViewHolder holder, int position) {
        Ingresso ingresso = tickets.get(position);
        // Built on every bind, so the status shown reflects the ticket's current state whenever
        // the row is rebound.
        IngressoExtendido ingressoExtendido = new IngressoExtendido(context, ingresso);
        holder.ticketNumber.setText(String.valueOf(ingresso.getNumero()));
        holder.ticketStatus.setText(ingressoExtendido.getStatusDesc());
        holder.ticketStatus.setTextColor(ContextCompat.getColor(context, ingressoExtendido.getStatusColor()));


        // The name row is hidden explicitly in the else branch, so a recycled row never keeps a
        // previous ticket's name.
        if (ingresso.getNominal() && ingresso.getDadosUtilizador() != null) {
            holder.ticketUsername.setVisibility(View.VISIBLE);
            holder.ticketUsername.setText(ingresso.getDadosUtilizador().getNome());
        } else {
            holder.ticketUsername.setVisibility(View.GONE);
        }
        holder.ticketDescription.setText(ingresso.getDescricao());
        // Updated on every bind, so a tap on a recycled row reports the ticket it shows now.
        holder.ticket = ingresso;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than failing.
        return (tickets == null) ? 0 : tickets.size();
    }

    @SuppressWarnings("WeakerAccess")
    class EventTicketListItemViewHolder extends RecyclerView.ViewHolder {

        public TextView ticketNumber;
        public TextView ticketStatus;
        public TextView ticketDescription;
        public TextView ticketUsername;

        public Ingresso ticket;
        public EventTicketListItemViewHolder(View itemView) {
            super(itemView);
            ticketNumber = itemView.findViewById(R.id.titcket_number);
            ticketStatus = itemView.findViewById(R.id.ticket_status);
            ticketDescription = itemView.findViewById(R.id.ticket_description);
            ticketUsername = itemView.findViewById(R.id.ticket_username);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the holder's ticket field at tap time, not at construction time.
                    listener.onClick(ticket);
                }
            });
        }
    }

    /**
     * Replaces the list without notifying the RecyclerView. The caller triggers the redraw.
     */
    public void setTickets(List<Ingresso> tickets) {
        this.tickets = tickets;
    }
}

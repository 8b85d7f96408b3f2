/*
 * Binds Anuncio rows to list item views: title, date, last sync time coloured by sync state, logo
 * loaded with Picasso, and background by the locked flag. Clicks and long clicks are forwarded to
 * an EventListOnItemClickListener, which EventListFragment implements. The fragment swaps both
 * lists through the setters and then calls notifyDataSetChanged; the adapter keeps the references
 * it is given.
 */
package br.com.lansatix.controlador.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import br.com.lansatix.controlador.LansaTixCheckin;
import br.com.lansatix.controlador.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import io.swagger.client.ApiInvoker;
import io.swagger.client.model.Anuncio;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display an {@link Anuncio}.
 */
public class EventListRecyclerViewAdapter extends RecyclerView.Adapter<EventListRecyclerViewAdapter.EventListItemViewHolder> {

    private Context context;
    private List<Anuncio> advertisements;
    /**
     * Rows with pending changes, used only to turn a row's sync date red.
     */
    private List<Anuncio> advertisementsNotSynced;
    private EventListOnItemClickListener listener;
    private Picasso imageLoader;

    public EventListRecyclerViewAdapter(FragmentActivity activity, List<Anuncio> advertisements,List<Anuncio> advertisementsNotSynced, EventListOnItemClickListener listener) {
        this.context = activity;
        this.advertisements = advertisements;
        this.advertisementsNotSynced = advertisementsNotSynced;
        this.listener = listener;

        // One Picasso instance per adapter. In dev mode its debug indicators mark each image with
        // where it was loaded from.
        imageLoader = Picasso.with(context);

        if (LansaTixCheckin.isDevMode()) {
            imageLoader.setIndicatorsEnabled(true);
        }
    }


    @Override
    public EventListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.fragment_event_list_item, null);
        // Lets a long press reach the listener set in onBindViewHolder.
        view.setLongClickable(true);
        return new EventListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EventListItemViewHolder holder, final int position) {

        // New formatters on every bind: date only for the event date, date and time for the sync
        // date.
        SimpleDateFormat dtf = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat dfWithTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        final Anuncio anuncio = advertisements.get(position);

        holder.title.setText(anuncio.getDescricao());

        if (anuncio.getData() != null) {
            holder.date.setText(dtf.format(anuncio.getData()));
        } else {
            holder.date.setText("");
        }

        // Three states. No sync date shows grey "Nunca sincronizado". A sync date is green, unless
        // the row's id appears in the not-synced list, found by linear scan, which turns it red.
        if (anuncio.getDataUltimaSincronizacao() != null) {

            holder.lastSync.setTextColor(ContextCompat.getColor(context,R.color.colorGreen));

            for (Anuncio item : advertisementsNotSynced) {
                if(item.getId().equals(anuncio.getId())){
                    //Nao sincronizado mas possui data de sincronizacao
                    holder.lastSync.setTextColor(ContextCompat.getColor(context,R.color.colorError));
                    break;
                }
            }

            try {
                // If parsing fails, only the colour is updated and the text is cleared, so a
                // recycled view shows no other event's date.
                holder.lastSync.setText(dfWithTime.format(ApiInvoker.DATE_TIME_FORMAT.parse(anuncio.getDataUltimaSincronizacao())));
            } catch (ParseException e) {
                holder.lastSync.setText("");
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else {
            holder.lastSync.setTextColor(ContextCompat.getColor(context,R.color.colorGrayDark));
            holder.lastSync.setText("Nunca sincronizado");
        }

        // Cleared first so a recycled view with no photo URL shows no image from an earlier row.
        holder.logo.setImageBitmap(null);

        if (anuncio.getFotoUrl() != null && !anuncio.getFotoUrl().equals("")) {
            imageLoader.load(anuncio.getFotoUrl()).into(holder.logo);
        }

        // Listeners are set again on each bind and look the item up by the position given to this
        // bind.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Anuncio item = advertisements.get(position);
                listener.onClick(item);
            }
        });

        holder.view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Anuncio item = advertisements.get(position);
                listener.onLongClicked(item);
                return true;
            }
        });

        // Both branches set a colour, so a recycled view never keeps a marked row's grey
        // background.
        if(anuncio.getLocked()){
            holder.view.setBackgroundColor(Color.parseColor("#e3e7ea"));
        }else{
            holder.view.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    public int getItemCount() {
        return advertisements.size();
    }

    /**
     * Caches the item's child views so each bind avoids repeated findViewById lookups.
     */
    class EventListItemViewHolder extends RecyclerView.ViewHolder {
        protected ImageView logo;
        protected TextView title;
        protected TextView date;
        protected TextView lastSync;
        protected View view;

        public EventListItemViewHolder(View itemView) {
            super(itemView);

            logo = itemView.findViewById(R.id.event_logo);
            title = itemView.findViewById(R.id.event_title);
            date = itemView.findViewById(R.id.event_date);
            lastSync = itemView.findViewById(R.id.last_sync);
            view = itemView;
        }
    }

    /**
     * Replaces the reference only, so the caller must notify the adapter afterwards.
     */
    public void setAdvertisements(List<Anuncio> advertisements) {
        this.advertisements = advertisements;
    }

    public void setAdvertisementsNotSynced(List<Anuncio> advertisementsNotSynced) {
        this.advertisementsNotSynced = advertisementsNotSynced;
    }

    /**
     * Click opens a row, long click marks it.
     */
    public interface EventListOnItemClickListener {
        void onClick(Anuncio item);

        void onLongClicked(Anuncio anuncio);
    }
}

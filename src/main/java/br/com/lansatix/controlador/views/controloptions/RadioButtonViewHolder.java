/*
 * Row holder for a radio option that turns taps into check and uncheck requests for its list
 * position; the listener updates the items and the adapter rebinds them.
 */
package br.com.lansatix.controlador.views.controloptions;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.lansatix.controlador.R;

public class RadioButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView text;
    public RadioButton radioButton;
    private Listener listener;
    /**
     * Set by the adapter on each bind and reported by both click paths.
     */
    public int position;


    public RadioButtonViewHolder(View itemView, final Listener listener) {
        super(itemView);
        this.listener = listener;
        text = itemView.findViewById(R.id.text);
        radioButton = itemView.findViewById(R.id.radio);
        // A tap on the button itself only ever asks to check, since a radio button stays checked
        // when clicked again.
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRadioIsChecked(position);
            }
        });

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A row tap toggles the request based on the current state but does not change the button;
        // the state shown changes only when the listener updates the item and the row is rebound.
        if (!radioButton.isChecked())
            listener.onRadioIsChecked(position);
        else
            listener.onRadioIsUnchecked(position);
    }

    public interface Listener {
        void onRadioIsChecked(int position);
        void onRadioIsUnchecked(int position);
    }
}

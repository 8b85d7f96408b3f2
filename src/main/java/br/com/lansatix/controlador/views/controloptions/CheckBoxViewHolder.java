/*
 * Row holder for a checkbox option that reports every change of checked state to a Listener, along
 * with the row's list position.
 */
package br.com.lansatix.controlador.views.controloptions;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.lansatix.controlador.R;

public class CheckBoxViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public TextView text;
    public CheckBox checkBox;
    private Listener listener;
    /**
     * Set by the adapter on each bind; both click paths report this value.
     */
    public int position;

    public CheckBoxViewHolder(View itemView, final Listener listener) {
        super(itemView);
        text = itemView.findViewById(R.id.text);

        checkBox = itemView.findViewById(R.id.checkbox);
        // When this listener runs, the CheckBox has already toggled itself, so isChecked is the
        // new state.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                listener.onCheckboxChanged(position, checkBox.isChecked());
            }
        });

        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap on the row outside the box computes the inverse, notifies the listener, then
        // applies it to the box, so the listener sees the new value first.
        boolean newValueForCheckbox = !checkBox.isChecked();
        listener.onCheckboxChanged(position, newValueForCheckbox);
        checkBox.setChecked(newValueForCheckbox);
    }

    /**
     * Disables both the row and the box, so neither click path can fire.
     */
    public void setEnabled(boolean enabled) {
        itemView.setEnabled(enabled);
        checkBox.setEnabled(enabled);
    }

    public interface Listener {
        void onCheckboxChanged(int position, boolean checked);

    }


}

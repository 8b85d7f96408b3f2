/*
 * Adapter for a flat list of ItemOption rows whose type picks the layout: group header, subgroup
 * header, checkbox row, or radio row, which serves both single-choice and tag items. Binding
 * copies the text and checked state and stores the position in the holder, so listener callbacks
 * can name the item. The listeners, not the adapter, decide how the list changes. When
 * disableSections is set, checkbox rows of the sections group are shown disabled.
 */
package br.com.lansatix.controlador.views.controloptions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.lansatix.controlador.R;

import java.util.List;

public class CheckinOptionsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ItemOption> itens;
    private RadioButtonViewHolder.Listener radioButtonViewHolderListener;
    private CheckBoxViewHolder.Listener checkboxListener;
    /**
     * When true, checkbox rows whose group is GROUP_SECTIONS are bound as disabled.
     */
    private final boolean disableSections;

    public CheckinOptionsRecyclerViewAdapter(List<ItemOption> itens,
                                             RadioButtonViewHolder.Listener radioButtonViewHolderListener,
                                             CheckBoxViewHolder.Listener checkboxListener, boolean disableSections) {
        this.itens = itens;
        this.radioButtonViewHolderListener = radioButtonViewHolderListener;
        this.checkboxListener = checkboxListener;
        this.disableSections = disableSections;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the ItemOption type returned by getItemViewType.
        if (viewType == ItemOption.GROUP_TYPE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_checkin_list_group, parent, false);
            return new GroupViewHolder(v);
        }
        if (viewType == ItemOption.MULTIPLE_TYPE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_checkin_list_checkbox, parent, false);
            return new CheckBoxViewHolder(v, checkboxListener);
        }
        if (viewType == ItemOption.UNIQUE_TYPE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_checkin_list_radio, parent, false);
            return new RadioButtonViewHolder(v, radioButtonViewHolderListener);
        }

        // Tag items reuse the radio layout and the same radio listener; callbacks tell them apart
        // only by position.
        if (viewType == ItemOption.TAG_TYPE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_checkin_list_radio, parent, false);
            return new RadioButtonViewHolder(v, radioButtonViewHolderListener);
        }

        if (viewType == ItemOption.SUB_GROUP_TYPE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_checkin_list_sub_group, parent, false);
            return new SubgroupViewHolder(v);
        }
        // Every item type in the list must be one of the five constants handled above, since any
        // other type gets no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are recycled, so each branch below resets all bound state, including the stored
        // position.
        ItemOption item = itens.get(position);

        if (getItemViewType(position) == ItemOption.GROUP_TYPE) {
            ((GroupViewHolder) holder).text.setText(item.getText());
        } else if (getItemViewType(position) == ItemOption.MULTIPLE_TYPE) {
            ((CheckBoxViewHolder) holder).text.setText((item.getText()));
            ((CheckBoxViewHolder) holder).checkBox.setChecked((item.isChecked()));
            ((CheckBoxViewHolder) holder).position = position;

            // Enabled is set in both branches, so a recycled holder does not carry over a disabled
            // state from another row.
            if (disableSections && item.getGroup().equals(ItemOption.GROUP_SECTIONS)) {
                ((CheckBoxViewHolder) holder).setEnabled(false);
            } else {
                ((CheckBoxViewHolder) holder).setEnabled(true);
            }

        } else if (getItemViewType(position) == ItemOption.UNIQUE_TYPE) {
            ((RadioButtonViewHolder) holder).text.setText(item.getText());
            ((RadioButtonViewHolder) holder).radioButton.setChecked((item.isChecked()));
            ((RadioButtonViewHolder) holder).position = position;
        } else if (getItemViewType(position) == ItemOption.TAG_TYPE) {
            ((RadioButtonViewHolder) holder).text.setText(item.getText());
            ((RadioButtonViewHolder) holder).radioButton.setChecked((item.isChecked()));
            ((RadioButtonViewHolder) holder).position = position;
        } else if (getItemViewType(position) == ItemOption.SUB_GROUP_TYPE) {
            ((SubgroupViewHolder) holder).text.setText(item.getText());
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Item types map directly to view types, which ties onCreateViewHolder to
        // onBindViewHolder.
        return itens.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    /**
     * Returns the adapter's own list, so changes made by the caller reach the adapter.
     */
    public List<ItemOption> getItens() {
        return itens;
    }

    /**
     * Replaces the list without notifying the RecyclerView; the caller must call a notify method
     * for the rows to redraw.
     */
    public void setItens(List<ItemOption> itens) {
        this.itens = itens;
    }



}

package br.com.lansatix.controlador.views.controloptions;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.lansatix.controlador.R;

/**
 * Sub-group header row (one ticket type) with text only. It takes no clicks and needs no position.
 */
public class SubgroupViewHolder extends RecyclerView.ViewHolder{

    public TextView text;

    public SubgroupViewHolder(View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.text);
    }

}

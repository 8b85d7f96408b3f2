/*
 * Holds the title text view of a group header row; it has no click handling.
 */
package br.com.lansatix.controlador.views.controloptions;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.lansatix.controlador.R;

public class GroupViewHolder extends RecyclerView.ViewHolder{

    public TextView text;

    public GroupViewHolder(View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.text);
    }

}

package br.com.lansatix.controlador.views.controloptions;

import android.view.View;

/**
 * Sub-group header row (one ticket type): the same text-only row as a group header.
 */
public class SubgroupViewHolder extends GroupViewHolder {

    public SubgroupViewHolder(View itemView) {
        super(itemView);
    }

}

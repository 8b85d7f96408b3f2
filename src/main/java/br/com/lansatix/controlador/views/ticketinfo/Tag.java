package br.com.lansatix.controlador.views.ticketinfo;

import com.plumillonforge.android.chipview.Chip;

/**
 * A chip of the ticket screen, e.g. "Entrada (3)": a tag's name and how many times it was read.
 */
public class Tag implements Chip {

    private final String text;

    public Tag(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }
}

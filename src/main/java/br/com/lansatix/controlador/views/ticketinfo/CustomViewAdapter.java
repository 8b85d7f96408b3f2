/*
 * Styles each chip with a new rounded background and with corner radius and padding given in dp,
 * converted to pixels through the screen density.
 */
package br.com.lansatix.controlador.views.ticketinfo;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.lansatix.controlador.R;

import com.plumillonforge.android.chipview.Chip;
import com.plumillonforge.android.chipview.ChipViewAdapter;

/**
 * Shows each Tag as a rounded chip in the accent colour with white text.
 */
public class CustomViewAdapter extends ChipViewAdapter {

    public CustomViewAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindChip(TextView chipView, Chip chip) {
        // On a 2.0-density screen the 16 dp corner becomes 32 px and the padding 24 by 12 px.
        float density = getContext().getResources().getDisplayMetrics().density;

        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        background.setCornerRadius(16 * density);

        chipView.setBackground(background);
        chipView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
        // The int casts truncate: at density 0.75, 6 * 0.75 = 4.5 becomes 4 px.
        chipView.setPadding((int) (12 * density), (int) (6 * density), (int) (12 * density), (int) (6 * density));
    }
}

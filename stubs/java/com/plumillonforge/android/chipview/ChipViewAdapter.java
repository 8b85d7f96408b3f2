// Stand-in for ChipView (com.plumillonforge.android.chipview, not served by any registry): makes
// the view of each chip, a TextView with the chip's text that the subclass styles.
package com.plumillonforge.android.chipview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public abstract class ChipViewAdapter {

    private final Context context;

    public ChipViewAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Gives the look of one chip's view, which already shows the chip's text.
     */
    public abstract void bindChip(TextView chipView, Chip chip);

    View getView(Chip chip) {
        TextView chipView = new TextView(context);
        chipView.setText(chip.getText());
        bindChip(chipView, chip);
        return chipView;
    }
}

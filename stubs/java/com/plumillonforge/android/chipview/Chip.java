// Stand-in for ChipView (com.plumillonforge.android.chipview, not served by any registry): one
// chip of a ChipView, shown as its text.
package com.plumillonforge.android.chipview;

public interface Chip {

    String getText();
}

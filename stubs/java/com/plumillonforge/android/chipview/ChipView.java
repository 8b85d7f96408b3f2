// Stand-in for ChipView (com.plumillonforge.android.chipview, not served by any registry): a
// ViewGroup that shows a list of chips side by side, wrapping onto new lines, one view per chip
// made by its ChipViewAdapter.
package com.plumillonforge.android.chipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ChipView extends ViewGroup {

    private static final int SPACING_DP = 4;

    private ChipViewAdapter adapter;

    private List<Chip> chipList = new ArrayList<>();

    public ChipView(Context context) {
        super(context);
    }

    public ChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ChipViewAdapter adapter) {
        this.adapter = adapter;
        refresh();
    }

    public void setChipList(List<? extends Chip> chipList) {
        this.chipList = new ArrayList<Chip>(chipList);
        refresh();
    }

    private void refresh() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (Chip chip : chipList) {
            addView(adapter.getView(chip));
        }
    }

    private int spacing() {
        return Math.round(SPACING_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int spacing = spacing();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int usedWidth = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            if (x > 0 && x + childWidth > maxWidth) {
                y += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            x += childWidth;
            usedWidth = Math.max(usedWidth, x);
            x += spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }

        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int spacing = spacing();
        int x = 0;
        int y = 0;
        int lineHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (x > 0 && x + childWidth > maxWidth) {
                y += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + childWidth, top + childHeight);
            x += childWidth + spacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}

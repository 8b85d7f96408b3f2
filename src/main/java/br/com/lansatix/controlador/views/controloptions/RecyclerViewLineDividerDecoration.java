/*
 * Draws a line drawable under each visible row of a RecyclerView, spanning the list's width inside
 * its padding. It draws in onDrawOver, so lines sit on top of row content, and since no item
 * offsets are set, no extra space is reserved for them.
 */
package br.com.lansatix.controlador.views.controloptions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.com.lansatix.controlador.R;

public class RecyclerViewLineDividerDecoration extends RecyclerView.ItemDecoration {


    /**
     * Loaded once in the constructor and reused for every row by changing its bounds.
     */
    private Drawable mDivider;

    public RecyclerViewLineDividerDecoration(Context context) {
        mDivider = context.getResources().getDrawable(R.drawable.line_divider);
    }

    @Override

    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Only children currently attached are visited, so only on-screen rows get a line.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The line starts below the child's bottom margin and is as tall as the drawable's
            // intrinsic height. For example, a bottom of 120, a margin of 0 and an intrinsic
            // height of 2 give bounds from 120 to 122.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}

/*
 * Takes the divider drawable from the theme's listDivider attribute and paints it under rows,
 * indented by leftInset on the left. Every row gets a gap when the theme has a divider, but lines
 * are drawn only under the attached children before the last one. A theme without a divider turns
 * both methods into no-ops.
 */
package com.ellaren.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Draws the theme's list divider between rows, starting leftInset pixels from the left edge. */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int leftInset;

    public ListDividerDecoration(Context context, int leftInset) {
        // The attribute array is recycled once the drawable has been read out; the drawable stays
        // usable after that.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = attributes.getDrawable(0);
        attributes.recycle();
        this.leftInset = leftInset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider != null) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // With 16 px of padding and a 72 px inset, the line starts 88 px from the left edge.
        int left = parent.getPaddingLeft() + leftInset;
        int right = parent.getWidth() - parent.getPaddingRight();
        // The loop stops before the last attached child, which is the bottom row on screen and not
        // necessarily the last adapter item.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}

/*
 * Reserves a gap under every row except the last adapter item and paints the divider_line drawable
 * into it, across the width inside the list's padding. getItemOffsets and onDraw use the same
 * position rule, so each line is drawn into a gap that was reserved for it. The drawable's
 * intrinsic height sets both the gap and the line.
 */
package com.ellaren.util;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solucoes.clean.R;

/** Draws the divider_line drawable under every row but the last. */
public class DrawableDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DrawableDividerDecoration(Resources resources) {
        divider = ResourcesCompat.getDrawable(resources, R.drawable.divider_line, null);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Rows reporting NO_POSITION get no gap. The last item is found from the state's item
        // count, so with 5 items, positions 0 to 3 get a gap.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            // The line starts just below the row's bottom margin, which is where the offset from
            // getItemOffsets begins.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}

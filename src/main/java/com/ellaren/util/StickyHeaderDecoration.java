package com.ellaren.util;

import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the header of the first visible row drawn at the top of the list; the next header pushes
 * it up as it arrives.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /** The adapter side: which rows are headers and how a header is drawn. */
    public interface StickyHeaderAdapter {
        boolean isHeader(int itemPosition);

        int getHeaderLayoutId(int headerPosition);

        void bindHeader(View headerView, int headerPosition);

        /** The header a row belongs to, or -1 when it has none. */
        int getHeaderPositionForItem(int itemPosition);
    }

    private final RecyclerView recyclerView;
    private final StickyHeaderAdapter adapter;
    private final SparseArray<View> headerViews = new SparseArray<>();

    public StickyHeaderDecoration(RecyclerView recyclerView, StickyHeaderAdapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        View topChild = parent.getChildAt(0);
        if (topChild == null) {
            return;
        }
        int topPosition = parent.getChildAdapterPosition(topChild);
        if (topPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int headerPosition = adapter.getHeaderPositionForItem(topPosition);
        if (headerPosition < 0) {
            return;
        }
        View header = getHeaderView(parent, headerPosition);

        // The first row below the header line that is itself a header pushes this one up.
        int offset = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (child.getTop() > header.getHeight()) {
                break;
            }
            if (position != RecyclerView.NO_POSITION && adapter.isHeader(position)) {
                offset = Math.min(0, child.getTop() - header.getHeight());
                break;
            }
        }

        canvas.save();
        canvas.translate(parent.getPaddingLeft(), offset);
        header.draw(canvas);
        canvas.restore();
    }

    private View getHeaderView(RecyclerView parent, int headerPosition) {
        int layoutId = adapter.getHeaderLayoutId(headerPosition);
        View header = headerViews.get(layoutId);
        if (header == null) {
            header = LayoutInflater.from(recyclerView.getContext()).inflate(layoutId, parent, false);
            headerViews.put(layoutId, header);
        }
        adapter.bindHeader(header, headerPosition);

        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }
}

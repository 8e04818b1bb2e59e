package com.ellaren.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows a given empty view while its adapter has no row.
 */
public class EmptyRecyclerView extends RecyclerView {

    private View emptyView;

    /**
     * Observers hear of a change last-registered first, so an adapter that rebuilds its rows in its
     * own observer does so after this one: the count is read once the change has been handled.
     */
    private final Runnable emptyViewUpdate = new Runnable() {
        @Override
        public void run() {
            updateEmptyView();
        }
    };

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            post(emptyViewUpdate);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            post(emptyViewUpdate);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            post(emptyViewUpdate);
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView == null) return;
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
    }
}

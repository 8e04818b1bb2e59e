/*
 * Both create methods go through setupLinearLayoutManager. It builds a non-reversed
 * LinearLayoutManager, attaches it to the RecyclerView, sets the fixed-size flag, and can add the
 * library's DividerItemDecoration in the same orientation. The manager is returned so the caller
 * can keep it.
 */
package com.ellaren.util;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives a RecyclerView its linear layout manager, optionally with dividers between the rows.
 */
public class RecyclerViewHelper {

    public static LinearLayoutManager createLinearLayoutManager(Context context, RecyclerView recyclerView) {
        // Vertical, no dividers, and hasFixedSize false.
        return setupLinearLayoutManager(context, recyclerView, false, RecyclerView.VERTICAL, false);
    }

    public static LinearLayoutManager createLinearLayoutManagerWithDivider(Context context, RecyclerView recyclerView, boolean hasFixedSize) {
        return setupLinearLayoutManager(context, recyclerView, hasFixedSize, RecyclerView.VERTICAL, true);
    }

    public static LinearLayoutManager setupLinearLayoutManager(Context context, RecyclerView recyclerView,
            boolean hasFixedSize, int orientation, boolean withDivider) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, orientation, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(hasFixedSize);
        if (withDivider) {
            // Each call adds another decoration, so setting up the same list twice gives two
            // dividers per gap.
            recyclerView.addItemDecoration(new DividerItemDecoration(context, orientation));
        }
        return layoutManager;
    }
}

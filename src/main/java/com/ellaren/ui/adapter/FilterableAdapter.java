package com.ellaren.ui.adapter;

import android.widget.Filter;

/**
 * An adapter whose rows can be narrowed by a text query.
 */
public interface FilterableAdapter {
    Filter getFilter();
}

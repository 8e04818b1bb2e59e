package com.ellaren.ui.adapter;

import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of rows (items, headers among them) that a text query can
 * narrow. Subclasses assign items and filteredItems and decide which rows match a query.
 */
public abstract class BaseHeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Filterable {

    protected List<?> items = new ArrayList<>();
    protected List<?> filteredItems = items;

    public abstract boolean matchesFilter(Object item, String filter);

    public abstract void clear();

    /**
     * The row shown at position, or null when there is none.
     */
    public Object getItem(int position) {
        if (position < 0 || position >= filteredItems.size()) {
            return null;
        }
        return filteredItems.get(position);
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    /**
     * An empty query shows every row again.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint == null || constraint.length() == 0) {
                    results.values = items;
                    results.count = items.size();
                } else {
                    List<Object> matches = new ArrayList<>();
                    for (Object item : items) {
                        if (matchesFilter(item, constraint.toString())) {
                            matches.add(item);
                        }
                    }
                    results.values = matches;
                    results.count = matches.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredItems = (List<?>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}

package com.ellaren.ui.adapter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import lib.recycler.adapter.base.adapter.BaseListAdapter;
import lib.recycler.adapter.base.model.ListItem;

/**
 * Shows the caller's list, or the part of it that matches the last query. The query is
 * lowercased before matches() sees it; an empty query shows every item again.
 */
public abstract class GroupAdapter<T extends ListItem> extends BaseListAdapter<T> implements FilterableAdapter {

    /** The caller's list, which it keeps changing in place. */
    private final List<T> source;

    public GroupAdapter(List<T> source) {
        super(source);
        this.source = source;
    }

    public abstract boolean matches(Object object, String query);

    /** Called on the UI thread after the filtered rows are shown. */
    public abstract void onFiltered();

    public int getPosition(Object object) {
        return items.indexOf(object);
    }

    /** Drops the filter and shows the whole list again. */
    public void clearSelection() {
        if (items != source) {
            items = source;
            notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<T> all = new ArrayList<>(source);
                FilterResults results = new FilterResults();
                if (constraint == null || constraint.toString().trim().isEmpty()) {
                    results.values = null;
                    return results;
                }
                String query = constraint.toString().toLowerCase();
                List<T> found = new ArrayList<>();
                for (T item : all) {
                    if (matches(item, query)) {
                        found.add(item);
                    }
                }
                results.values = found;
                results.count = found.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items = results.values != null ? (List<T>) results.values : source;
                notifyDataSetChanged();
                onFiltered();
            }
        };
    }
}

/*
 * Keeps `shown`, the mosaics whose lowercased name contains the current query, derived from the
 * caller's list. The constructor builds it once, and an observer rebuilds it on every onChanged;
 * that observer is the only thing that refreshes it, so range notifications leave it stale. The
 * filter only normalizes the text, and publishResults stores the query and notifies, which sets
 * off the rebuild. Binding reads only from `shown`, so positions count the filtered rows.
 */
package com.ellaren.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.chat.listener.DeviceListCallback;
import com.ellaren.model.DashboardSection;
import com.solucoes.clean.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The user's mosaics: name and number of cameras; a tap hands the mosaic to the callback. It
 * shows the given list itself, and getFilter narrows the rows by name.
 */
public class MosaicAdapter extends RecyclerView.Adapter<MosaicAdapter.MosaicHolder> implements Filterable {

    /**
     * The caller's list, held by reference; buildRows reads it, and rows are never looked up in it
     * by position.
     */
    private final ArrayList<DashboardSection> mosaics;
    private final DeviceListCallback.ObjectCallback callback;
    /**
     * The rows on screen; cleared and refilled in place on each rebuild.
     */
    private final List<DashboardSection> shown = new ArrayList<>();
    /**
     * Lowercased, trimmed name query; empty shows every mosaic.
     */
    private String query = "";

    public MosaicAdapter(ArrayList<DashboardSection> mosaics, DeviceListCallback.ObjectCallback callback) {
        this.mosaics = mosaics;
        this.callback = callback;
        buildRows();
        // Registered before the list view's own observer, so the rows are rebuilt first.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                buildRows();
            }
        });
    }

    /**
     * Keeps list order. For example, the query "lobby" keeps "Main Lobby" and drops "Garage"; a
     * null name counts as empty and so matches only the empty query.
     */
    private void buildRows() {
        shown.clear();
        for (DashboardSection mosaic : mosaics) {
            String name = mosaic.getName() == null ? "" : mosaic.getName().toLowerCase(Locale.ROOT);
            if (query.isEmpty() || name.contains(query)) {
                shown.add(mosaic);
            }
        }
    }

    @NonNull
    @Override
    public MosaicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MosaicHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mosaic, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MosaicHolder holder, int position) {
        final DashboardSection mosaic = shown.get(position);
        holder.name.setText(mosaic.getName());
        // A null camera list counts as zero cameras.
        int count = mosaic.getCameras() == null ? 0 : mosaic.getCameras().size();
        // The count both picks the plural form and fills its placeholder; for example, 1 uses the
        // singular text with 1, and 0 or 5 use the form the locale defines.
        holder.count.setText(holder.itemView.getResources().getQuantityString(R.plurals.mosaic_camera_count, count, count));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback gets the mosaic captured at bind time, not a position.
                callback.onObject(mosaic);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Runs off the UI thread and only normalizes the text; null becomes the empty
                // query, which clears the filter.
                results.values = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                query = (String) results.values;
                // This sets off the constructor's observer, which rebuilds `shown` with the new
                // query.
                notifyDataSetChanged();
            }
        };
    }

    static class MosaicHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView count;

        MosaicHolder(View view) {
            super(view);
            name = view.findViewById(R.id.txt_mosaic_name);
            count = view.findViewById(R.id.txt_mosaic_count);
        }
    }
}

/*
 * Keeps `rows`, a derived list of header string resources and cameras, in step with the caller's
 * camera list. The observer registered in the constructor rebuilds `rows` from that list and the
 * current title query whenever onChanged fires. View types, binding and the sticky-header
 * callbacks all read `rows`, so every position here is a row position, not an index into the
 * caller's list. The filter only normalizes the query; storing it and notifying is what triggers
 * the rebuild. Only onChanged rebuilds `rows`, so changes to the camera list must be announced
 * with notifyDataSetChanged rather than range notifications.
 */
package com.ellaren.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.ImageLoader;
import com.ellaren.model.Camera2;
import com.ellaren.util.StickyHeaderDecoration;
import com.ellaren.view.camera.CameraListener;
import com.solucoes.clean.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Camera list with a sticky header over the user's own cameras and one over the cameras shared
 * with the user. It shows the given list itself, so the owner changes that list and notifies this
 * adapter. A tap opens a camera, a long press asks for its options; getFilter narrows the rows
 * by title.
 */
public class CameraAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable, StickyHeaderDecoration.StickyHeaderAdapter {

    /**
     * View type codes returned by getItemViewType; a row holding an Integer is a header, any other
     * row is a camera.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CAMERA = 1;

    /**
     * The caller's list, held by reference; buildRows reads it, and the long-press handler looks
     * cameras up in it by index.
     */
    private final ArrayList<Camera2> cameras;
    /**
     * Pixel width used only to size each thumbnail's height.
     */
    private final int screenWidth;
    private final ImageLoader imageLoader;
    private final CameraListener listener;
    /** Header string resources (Integer) and cameras, in display order. */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Lowercased, trimmed title query; empty means every camera matches. It is written only in
     * publishResults, on the UI thread.
     */
    private String query = "";

    public CameraAdapter(ArrayList<Camera2> cameras, int screenWidth, ImageLoader imageLoader, CameraListener listener) {
        this.cameras = cameras;
        this.screenWidth = screenWidth;
        this.imageLoader = imageLoader;
        this.listener = listener;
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
     * Splits the matching cameras into owned and shared, keeping their list order within each
     * group, and adds a header only when its group has at least one match. Example: A owned, B
     * shared, C owned, empty query gives [my header, A, C, shared header, B]; with only B matching
     * it gives [shared header, B].
     */
    private void buildRows() {
        List<Camera2> owned = new ArrayList<>();
        List<Camera2> shared = new ArrayList<>();
        for (Camera2 camera : cameras) {
            if (!matches(camera)) continue;
            if (camera.isOwner()) {
                owned.add(camera);
            } else {
                shared.add(camera);
            }
        }
        rows.clear();
        if (!owned.isEmpty()) {
            rows.add(R.string.my_cameras_header);
            rows.addAll(owned);
        }
        if (!shared.isEmpty()) {
            rows.add(R.string.shared_cameras_header);
            rows.addAll(shared);
        }
    }

    /**
     * Substring match on the lowercased title, so the query "door" matches "Front Door". A null
     * title counts as empty and so matches only the empty query.
     */
    private boolean matches(Camera2 camera) {
        if (query.isEmpty()) return true;
        String title = camera.getTitle() == null ? "" : camera.getTitle().toLowerCase(Locale.ROOT);
        return title.contains(query);
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are stored as their Integer string resource and cameras as Camera2, so the row's
        // class alone decides its type.
        return rows.get(position) instanceof Integer ? TYPE_HEADER : TYPE_CAMERA;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_camera_header, parent, false));
        }
        return new CameraHolder(inflater.inflate(R.layout.item_camera, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        // The holder class follows the view type chosen in onCreateViewHolder, so the casts below
        // match the row at this position.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).title.setText((Integer) row);
        } else {
            ((CameraHolder) holder).bind((Camera2) row);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Runs off the UI thread and does no matching here; it only normalizes the text,
                // turning null into the empty query that shows every camera.
                results.values = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                query = (String) results.values;
                // This fires the constructor's observer, which rebuilds `rows` with the new query
                // before the list redraws.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public boolean isHeader(int itemPosition) {
        // Bounds-checked, so any position outside `rows` counts as not a header instead of
        // throwing.
        return itemPosition >= 0 && itemPosition < rows.size() && rows.get(itemPosition) instanceof Integer;
    }

    @Override
    public int getHeaderLayoutId(int headerPosition) {
        // Both headers share one layout and differ only in the text set by bindHeader.
        return R.layout.item_camera_header;
    }

    @Override
    public void bindHeader(View headerView, int headerPosition) {
        TextView title = headerView.findViewById(R.id.txt_header);
        // headerPosition must point at a header row, as returned by getHeaderPositionForItem; a
        // camera row would fail the Integer cast.
        title.setText((Integer) rows.get(headerPosition));
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Walks back from the item, clamped to the last row, to the nearest header. With rows [H,
        // A, C, H2, B], item 4 gives 3 and item 2 gives 0; an empty `rows` gives -1.
        for (int position = Math.min(itemPosition, rows.size() - 1); position >= 0; position--) {
            if (isHeader(position)) return position;
        }
        return -1;
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderHolder(View view) {
            super(view);
            title = view.findViewById(R.id.txt_header);
        }
    }

    class CameraHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView subtitle;

        /**
         * The thumbnail height is fixed once per holder; for example, a width of 1080 gives 607
         * after integer division.
         */
        CameraHolder(View view) {
            super(view);
            image = view.findViewById(R.id.img_camera);
            title = view.findViewById(R.id.txt_camera_title);
            subtitle = view.findViewById(R.id.txt_camera_subtitle);
            // 16:9 thumbnail over the screen width.
            image.getLayoutParams().height = screenWidth * 9 / 16;
        }

        void bind(final Camera2 camera) {
            title.setText(camera.getTitle());
            subtitle.setText(camera.isOwner() ? R.string.camera_owned : R.string.camera_shared);
            // The placeholder drawable shows until the camera's last shot has loaded into the
            // image.
            imageLoader.load(camera.getLastShot()).placeholder(R.drawable.bg_camera_placeholder).into(image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.openCamera(camera);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Passes the index in the caller's full list, not the row position, so headers
                    // and filtering don't shift it; a camera no longer in that list gives -1.
                    listener.onCameraOptionsRequested(camera, cameras.indexOf(camera));
                    return true;
                }
            });
        }
    }
}

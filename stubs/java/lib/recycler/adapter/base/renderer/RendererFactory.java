/**
 * Stand-in for the renderer-style RecyclerView helper (not served): inflates an item's row layout
 * and hands the view to the renderer for its holder.
 */
package lib.recycler.adapter.base.renderer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class RendererFactory {

    private final ItemRenderer renderer;

    public RendererFactory(ItemRenderer renderer) {
        this.renderer = renderer;
    }

    public ItemViewHolder<?> create(LayoutInflater inflater, ViewGroup parent, int layoutId) {
        View view = inflater.inflate(layoutId, parent, false);
        return renderer.createViewHolder(view, layoutId);
    }
}

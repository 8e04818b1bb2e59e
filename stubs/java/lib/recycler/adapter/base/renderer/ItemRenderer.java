/**
 * Stand-in for the renderer-style RecyclerView helper (not served): makes the holder of a row
 * whose view was inflated from an item's layout.
 */
package lib.recycler.adapter.base.renderer;

import android.view.View;

public interface ItemRenderer {

    ItemViewHolder<?> createViewHolder(View view, int layoutId);
}

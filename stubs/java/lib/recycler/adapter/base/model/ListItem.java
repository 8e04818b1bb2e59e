/**
 * Stand-in for the small renderer-style RecyclerView helper the app was built with (not served):
 * an item of a list, which names the row layout it is shown with.
 */
package lib.recycler.adapter.base.model;

public interface ListItem {

    /** The layout resource of this item's row; items with the same layout share a view type. */
    int getLayoutId(int position);
}

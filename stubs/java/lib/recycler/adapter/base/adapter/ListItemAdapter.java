/**
 * Stand-in for the renderer-style RecyclerView helper (not served): a BaseListAdapter set up at
 * construction.
 */
package lib.recycler.adapter.base.adapter;

import android.view.LayoutInflater;

import java.util.List;

import lib.recycler.adapter.base.model.ListItem;
import lib.recycler.adapter.base.renderer.RendererFactory;

public class ListItemAdapter extends BaseListAdapter<ListItem> {

    public ListItemAdapter(List<ListItem> items, RendererFactory factory, LayoutInflater inflater) {
        super(items);
        setup(factory, inflater);
    }
}

/**
 * Stand-in for the renderer-style RecyclerView helper (not served): an adapter whose view type is
 * each item's layout and whose holders come from a RendererFactory.
 */
package lib.recycler.adapter.base.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import lib.recycler.adapter.base.model.ListItem;
import lib.recycler.adapter.base.renderer.ItemViewHolder;
import lib.recycler.adapter.base.renderer.RendererFactory;

public class BaseListAdapter<T extends ListItem> extends RecyclerView.Adapter<ItemViewHolder> {

    protected List<T> items;
    private RendererFactory factory;
    private LayoutInflater inflater;
    private final List<ItemViewHolder> holders = new ArrayList<>();

    public BaseListAdapter(List<T> items) {
        this.items = items;
    }

    /** Must run before the adapter is attached to a RecyclerView. */
    public void setup(RendererFactory factory, LayoutInflater inflater) {
        this.factory = factory;
        this.inflater = inflater;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLayoutId(position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = factory.create(inflater, parent, viewType);
        holders.add(holder);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    /** Releases every holder made so far; called when the list's screen goes away. */
    public void release() {
        for (ItemViewHolder holder : holders) {
            holder.release();
        }
        holders.clear();
    }
}

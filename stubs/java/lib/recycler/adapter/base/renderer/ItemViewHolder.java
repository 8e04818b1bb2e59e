/**
 * Stand-in for the renderer-style RecyclerView helper (not served): a row holder that shows one
 * item and may free what it holds when the adapter is released.
 */
package lib.recycler.adapter.base.renderer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemViewHolder<T> extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item);

    /** Called when the adapter is released; the default keeps nothing to free. */
    public void release() {
    }
}

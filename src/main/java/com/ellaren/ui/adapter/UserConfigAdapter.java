/*
 * Feeds a RecyclerView from a list of ListItem rows, where each item reports its own row layout id
 * and that id doubles as the view type. onCreateViewHolder inflates the layout id straight from
 * the view type and gives every holder a wrapper callback. The wrapper forwards user edits, config
 * clicks and cancels to the constructor's callback and drops them while that callback is null.
 * Binding goes through getItem, which skips positions outside the list.
 */
package com.ellaren.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.ImageLoader;
import com.ellaren.chat.listener.ConnectCallback;
import com.ellaren.chat.view.holder.UserConfigHolder;
import com.solucoes.clean.R;

import lib.recycler.adapter.base.model.ListItem;

import java.util.ArrayList;

public class UserConfigAdapter extends RecyclerView.Adapter<UserConfigHolder> {

    private ArrayList<ListItem> items;
    private ImageLoader imageLoader;
    private ConnectCallback eventCallback;

    /**
     * Holds the most recently created holder; each onCreateViewHolder call replaces it.
     */
    private UserConfigHolder currentHolder;



    public UserConfigAdapter(ArrayList<ListItem> items, ImageLoader imageLoader, ConnectCallback callback){
        this.items = items;
        this.imageLoader = imageLoader;
        this.eventCallback = callback;
    }


    /**
     * Returns null for a negative position or one at or past getItemCount. With a null list the
     * count is 0, so every position returns null and onBindViewHolder binds nothing.
     */
    public Object getItem(int position){

        if (position < 0){
            return null;
        }

        if (position < getItemCount()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(UserConfigHolder holder, int position) {

        Object item = getItem(position);

        if (item != null) {
            holder.bind(item);

        }
    }

    /**
     * The view type is the row layout the item names: header, user or config row.
     */
    @Override
    public int getItemViewType(int position) {
        // Unlike getItem, this indexes the list directly, so it needs a position inside the list.
        return items.get(position).getLayoutId(position);
    }

    @Override
    public UserConfigHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType, so it can be inflated as
        // is.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        currentHolder = new UserConfigHolder(v, imageLoader, new ConnectCallback() {
            @Override
            public void onUserEdited(String name, String email, String nickname, String phone, boolean hasChanges) {
                // The null check runs on each event, so the callback passed at construction may be
                // null without breaking holder events.
                if (eventCallback != null){
                    eventCallback.onUserEdited(name, email, nickname, phone, hasChanges);
                }
            }

            @Override
            public void onConfigClick() {
                if (eventCallback != null){
                    eventCallback.onConfigClick();
                }
            }

            @Override
            public void onCancel() {
                if (eventCallback != null){
                    eventCallback.onCancel();
                }
            }
        });
        return currentHolder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (items != null)?items.size():0;
    }



}

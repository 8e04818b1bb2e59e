/*
 * Binds a list of Video objects into rows of a single big-video layout, passing the display mode
 * and image loader to each holder. Holders report clicks by position, and the adapter resolves
 * them back through getItem before calling the item listener with the Video. Long clicks reach the
 * listener only for videos whose status is 1. Filtering keeps videos whose title contains the
 * filter text.
 */
package com.ellaren.ui.adapter.video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellaren.ImageLoader;
import com.ellaren.chat.listener.HolderListener;
import com.ellaren.chat.view.holder.VideoBigHolder;
import com.ellaren.model.Video;
import com.ellaren.ui.adapter.BaseHeaderAdapter;
import com.solucoes.clean.R;

import java.util.ArrayList;

public class VideoBigAdapter extends BaseHeaderAdapter<VideoBigHolder> {

    private HolderListener.ItemListener itemListener;
    private ImageLoader host;
    private int mode;


    public VideoBigAdapter(ArrayList<Video> videos, int mode, ImageLoader host, HolderListener.ItemListener listener){
        this.itemListener = listener;
        this.host = host;
        this.mode = mode;
        this.items = videos;
        this.filteredItems = videos;

    }



    @Override
    public boolean matchesFilter(Object item, String filter) {

        // String.contains is case-sensitive, so a title "Cat" does not match the filter "cat".
        // Every item is cast to Video, so the list must hold only videos.
        return ((Video)item).getTitle().contains(filter);
    }


    @Override
    public void onBindViewHolder(VideoBigHolder viewHolder, int position) {

        Object item = getItem(position);

        if (item != null) {
            viewHolder.bind((Video) item);
        }
    }


    @Override
    public VideoBigHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video_big, parent, false);


        return new VideoBigHolder(v, mode, host, new HolderListener() {
            @Override
            public void onItemClick(int position) {

                // Clicks on positions that no longer resolve to an item, or made while no listener
                // is set, are ignored.
                Object item = getItem(position);
                if (item != null && itemListener != null){
                    itemListener.onItemClick((Video)item);
                }

            }

            @Override
            public void onItemLongClick(int position) {

                Object item = getItem(position);

                if (itemListener != null && item != null){
                    // long click only reacts to videos with status 1
                    if (((Video)item).getStatus() == 1){
                        // The flag passed with the long click is always true.
                        itemListener.onItemLongClick((Video)item, true);
                    }

                }
            }
        });
    }

    @Override
    public void clear() {

    }

}

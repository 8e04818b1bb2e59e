/*
 * Shows a mixed list of Video rows and header objects, and also serves as the sticky-header source
 * for StickyHeaderDecoration. getItemViewType sorts items into list videos (2), video headers (1)
 * and everything else (0), and onCreateViewHolder picks a layout and holder type from that.
 * isHeader treats every non-null item that is not a Video as a header, and
 * getHeaderPositionForItem walks back from a row to the nearest one. setPageInfo stores a page
 * index, passed to every timelapse bind, and a many-pages flag, read only when header holders are
 * created.
 */
package com.ellaren.ui.adapter.video;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaren.ImageLoader;
import com.ellaren.chat.listener.TimelapseHolderListener;
import com.ellaren.chat.view.holder.HeaderHolder;
import com.ellaren.chat.view.holder.ItemHolder;
import com.ellaren.chat.view.holder.TimelapseHolder;
import com.ellaren.model.Video;
import com.ellaren.ui.adapter.BaseHeaderAdapter;
import com.ellaren.util.StickyHeaderDecoration;
import com.solucoes.clean.R;

import java.util.ArrayList;

public class TimelapseAdapter extends BaseHeaderAdapter<ItemHolder> implements StickyHeaderDecoration.StickyHeaderAdapter {

    private Activity activity;
    private ImageLoader host;


    private TimelapseHolderListener.TimelapseListener timelapseListener;
    private HeaderHolder.Listener holderListener;

    private int width;
    private boolean hasMany;
    /**
     * Page index handed to each TimelapseHolder.bind; it is separate from the adapter position
     * that onBindViewHolder receives.
     */
    private int position;


    public TimelapseAdapter(Activity activity, ArrayList<Object> items, int width, ImageLoader host, TimelapseHolderListener.TimelapseListener timelapseListener
                ,HeaderHolder.Listener listener){
        this.activity = activity;
        this.items = items;
        this.filteredItems = items;
        this.host = host;
        this.timelapseListener = timelapseListener;
        this.holderListener = listener;
        this.width = width;
    }

    /**
     * hasMany is true only for a page size above 1, so 3 gives true and 1 gives false. Header
     * holders already created keep the value they were built with.
     */
    public void setPageInfo(int position, int pageSize){
        this.position = position;
        hasMany = pageSize > 1;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {

        Object item = getItem(position);

        if (item != null) {

            // Header holders get the raw item, while timelapse holders get it cast to Video
            // together with the stored page index.
            if (holder instanceof HeaderHolder){
                ((HeaderHolder) holder).bind(item);
            } else if (holder instanceof TimelapseHolder){
                ((TimelapseHolder)holder).bind((Video) item, this.position);
            }

        }
    }


    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 2){

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_timelapse, parent,false);
            // Two and a half cells per width: a width of 1000 gives 400.
            int divider = (int)(width / 2.5);

            // Integer math runs left to right, so a width of 1000 gives 500 * 9 / 18 = 250.
            return new TimelapseHolder(v, divider, (width / 2 * 9 / 18), host, new TimelapseHolderListener() {
                @Override
                public void onItemClick(int position) {

                    // The holder reports its adapter position, which is resolved again here. The
                    // cast relies on view type 2 rows being Video items.
                    Object item = getItem(position);

                    if (item != null){
                        timelapseListener.onTimelapseClick((Video) item);
                    }

                }
            });
        } else {

            View v = null;

            // Type 1 gets the video header layout, and any other non-timelapse type gets the
            // report header layout. The type itself is passed on to HeaderHolder.
            if (viewType == 1){
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video_header, parent, false);
            } else{
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_header_reports, parent, false);
            }

            return new HeaderHolder(v, viewType, activity, holderListener, hasMany);

        }
    }


    @Override
    public boolean matchesFilter(Object item, String filter) {

        // Every item is reported as non-matching, whatever the filter.
        return false;
    }

    @Override
    public boolean isHeader(int itemPosition) {

        // A Video is never a header, and a null item is not one either; any other object is.
        Object item = getItem(itemPosition);

        if (item instanceof Video){
            return false;
        } else return item != null;
    }

    @Override
    public int getHeaderLayoutId(int headerPosition) {

        // Maps each view type to the same layout onCreateViewHolder inflates for it, so the sticky
        // header matches the in-list row.
        int type = getItemViewType(headerPosition);

        switch (type){
            case 1:

                return R.layout.adapter_video_header;
            case 0:

                return R.layout.layout_header_reports;

            case 2:

                return R.layout.adapter_list_timelapse;
            default:
                return R.layout.layout_header_reports;
        }
    }

    @Override
    public void bindHeader(View headerView, int headerPosition) {

        // Only header layouts containing the daily-report text view get their text replaced; other
        // layouts are left as inflated.
        TextView textView = headerView.findViewById(R.id.header_text_daily_report);

        if (textView != null){
            textView.setText(R.string.more_daily);
        }
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {

        int headerPosition = -1;
        int currentPosition = itemPosition;

        boolean isValid = false;


        // Checks itemPosition itself first, then each earlier position down to 0. With headers at
        // 0 and 4, item 6 checks 6, 5 and 4 and returns 4. If none is found, it returns -1.
        do {

            if (isHeader(currentPosition)) {
                headerPosition = currentPosition;
                isValid = true;
                break;
            }

            currentPosition -= 1;

        } while (currentPosition >= 0);


        if (!isValid){
            headerPosition = -1;
        }

        return headerPosition;

    }

    // 2: timelapse item, 1: video header, 0: report header
    @Override
    public int getItemViewType(int position) {

        Object object = getItem(position);

        if (object instanceof Video){

            if (((Video) object).isItemList()){
                return 2;
            } else{
                return 1;
            }


        } else{
            // Any non-Video item, including null, is a report header.
            return 0;
        }
    }

    @Override
    public void clear() {

    }

}

/*
 * The constructor sizes the picture once and reports clicks by adapter position. bind fills the
 * text, the selection and the picture on each use of a recycled row. Selection compares ids, so
 * the highlight follows the playing video to whichever row shows it.
 */
package com.ellaren.chat.view.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaren.ImageLoader;
import com.ellaren.chat.listener.TimelapseHolderListener;
import com.ellaren.model.Video;
import com.solucoes.clean.R;

/**
 * A daily timelapse row: its picture at the given size, title and date. The row of the video
 * being played is marked as selected.
 */
public class TimelapseHolder extends ItemHolder {

    private final ImageView shot;
    private final TextView title;
    private final TextView date;
    private final ImageLoader imageLoader;

    public TimelapseHolder(View itemView, int width, int height, ImageLoader imageLoader, final TimelapseHolderListener listener) {
        super(itemView);
        this.imageLoader = imageLoader;
        shot = itemView.findViewById(R.id.img_timelapse);
        title = itemView.findViewById(R.id.txt_timelapse_title);
        date = itemView.findViewById(R.id.txt_timelapse_date);

        // The size is set only at creation, so every bind keeps the width and height this holder
        // was built with.
        ViewGroup.LayoutParams params = shot.getLayoutParams();
        params.width = width;
        params.height = height;
        shot.setLayoutParams(params);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the position is current after items move; RecyclerView
                // gives NO_POSITION while the row's position is pending.
                listener.onItemClick(getAdapterPosition());
            }
        });
    }

    public void bind(Video video, int currentVideoId) {
        title.setText(video.getTitle());
        date.setText(video.getStartDateText());
        // Set on every bind, so a recycled row does not keep an earlier selection.
        itemView.setSelected(video.getId() == currentVideoId);
        // The placeholder shows until the shot loads, including while a recycled row waits for its
        // new picture.
        imageLoader.load(video.getShotUrl()).placeholder(R.mipmap.placeholder_camera).into(shot);
    }
}

/*
 * Binds one recording to a list row. The constructor finds the row's views and sizes the picture
 * to 16:9 of the given screen width. It also forwards taps and long presses to the HolderListener
 * with the row's adapter position. bind then fills the four texts and loads the shot through the
 * ImageLoader into that same picture view. The constructor runs once per holder, while bind runs
 * each time the holder shows another item.
 */
package com.ellaren.chat.view.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.ImageLoader;
import com.ellaren.chat.listener.HolderListener;
import com.ellaren.model.Video;
import com.solucoes.clean.R;

/**
 * A recording in the "my videos" list: a 16:9 picture as wide as the screen, title, camera, date
 * and duration. A tap opens it and a long press asks to delete it.
 */
public class VideoBigHolder extends RecyclerView.ViewHolder {

    private final ImageView shot;
    private final TextView title;
    private final TextView camera;
    private final TextView date;
    private final TextView duration;
    private final ImageLoader imageLoader;

    public VideoBigHolder(View itemView, int screenWidth, ImageLoader imageLoader, final HolderListener listener) {
        super(itemView);
        this.imageLoader = imageLoader;
        shot = itemView.findViewById(R.id.img_video_shot);
        title = itemView.findViewById(R.id.txt_video_title);
        camera = itemView.findViewById(R.id.txt_video_camera);
        date = itemView.findViewById(R.id.txt_video_date);
        duration = itemView.findViewById(R.id.txt_video_duration);

        ViewGroup.LayoutParams params = shot.getLayoutParams();
        // Integer arithmetic rounds the height down. For example, a 1080 px wide screen gives 1080
        // * 9 / 16 = 9720 / 16 = 607 px.
        params.height = screenWidth * 9 / 16;
        shot.setLayoutParams(params);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not at construction, because the
                // holder is reused for other items. It is RecyclerView.NO_POSITION (-1) while the
                // item is being removed.
                listener.onItemClick(getAdapterPosition());
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(getAdapterPosition());
                // Returning true consumes the long press, so no plain click is delivered after it.
                return true;
            }
        });
    }

    public void bind(Video video) {
        title.setText(video.getTitle());
        camera.setText(video.getCameraName());
        date.setText(video.getStartDateLabel());
        duration.setText(video.getDurationText());
        // The camera placeholder is shown in the picture view until the shot arrives.
        imageLoader.load(video.getShotUrl()).placeholder(R.mipmap.placeholder_camera).into(shot);
    }
}

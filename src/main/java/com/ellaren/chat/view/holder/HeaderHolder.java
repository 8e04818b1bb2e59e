/*
 * The constructor wires the four buttons only for type 1, so section rows can use a layout without
 * them. bind then fills either the video fields or the section text, depending on the type and the
 * item's class. The click handlers capture the listener at construction.
 */
package com.ellaren.chat.view.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ellaren.model.Video;
import com.solucoes.clean.R;

/**
 * A header row of the recorded-video screen. Type 1 is the video being played, with its title,
 * camera, date and the download, screenshot, rename and share actions. Any other type is a
 * section title given as a string resource id.
 */
public class HeaderHolder extends ItemHolder {

    /**
     * Actions on the video being played.
     */
    public interface Listener {
        void onDownload();

        void onScreenshot();

        void onEditTitle();

        void onShare();
    }

    /**
     * Fixed at construction; it decides both which clicks are wired and how bind reads its item.
     */
    private final int type;
    private final Activity activity;
    private final Listener listener;

    public HeaderHolder(View itemView, int type, Activity activity, Listener listener, boolean hasMany) {
        super(itemView);
        this.type = type;
        this.activity = activity;
        this.listener = listener;

        if (type == 1) {
            itemView.findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap goes straight to the listener the holder was built with, with no
                    // video argument; the listener must know which video is playing.
                    listener.onDownload();
                }
            });
            itemView.findViewById(R.id.btn_screenshot).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onScreenshot();
                }
            });
            itemView.findViewById(R.id.btn_edit_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEditTitle();
                }
            });
            itemView.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onShare();
                }
            });
        }
    }

    /**
     * An item that fits neither branch leaves the row as it was last bound, which a recycled
     * holder carries over.
     */
    public void bind(Object item) {
        // The video branch needs both type 1 and a Video item. Any other case treats an Integer
        // item as a string resource id, so bind(R.string.x) shows that resource's text.
        if (type == 1 && item instanceof Video) {
            Video video = (Video) item;
            ((TextView) itemView.findViewById(R.id.txt_video_title)).setText(video.getTitle());
            ((TextView) itemView.findViewById(R.id.txt_video_camera)).setText(video.getCameraName());
            ((TextView) itemView.findViewById(R.id.txt_video_date)).setText(video.getStartDateLabel());
        } else if (item instanceof Integer) {
            ((TextView) itemView.findViewById(R.id.header_text_daily_report)).setText(activity.getString((Integer) item));
        }
    }
}

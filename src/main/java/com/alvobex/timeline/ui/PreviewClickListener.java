package com.alvobex.timeline.ui;

import android.graphics.drawable.Drawable;

import com.alvobex.timeline.model.TimelinePreview;
import com.alvobex.timeline.model.TimelineRow;

/**
 * A tap on a timeline preview; drawable is the image shown, or null while it loads.
 */
public interface PreviewClickListener {

    void onPreviewClick(TimelineRow row, TimelinePreview preview, Drawable drawable);
}

/*
 * Holds the views of one hour item — hour label, background image and a container for previews —
 * and reads all preview sizes and colours once when the holder is created. TimelineAdapter clears
 * the previews and background on every bind, then sets a new bitmap and calls addPreview for each
 * thumbnail it places. addPreview builds a container at the given top margin, with a fixed-size
 * thumbnail on the right and a thin line running from the left margin up to it. The image is then
 * loaded at thumbnail size, centre-cropped with rounded corners, cached on disk, cross-faded and
 * requested at immediate priority.
 */
package com.alvobex.timeline.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ellaren.ImageLoader;
import com.solucoes.clean.R;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class TimelineViewHolder extends RecyclerView.ViewHolder {

    private TextView hourText;
    private ImageView background;
    private RelativeLayout previewsParent;

    private int previewWidth;
    private int previewHeight;
    private int previewRightMargin;
    private int previewCornerRadius;
    /**
     * One Drawable instance is set as the background of every preview ImageView this holder
     * creates.
     */
    private Drawable previewBackground;
    private int eventLineHeight;
    private int eventLineColor;
    private int eventLineLeftMargin;

    public TimelineViewHolder(View view) {
        super(view);
        hourText = view.findViewById(R.id.hourText);
        background = view.findViewById(R.id.background);
        previewsParent = view.findViewById(R.id.previewsParent);

        Resources res = view.getContext().getResources();
        previewWidth = res.getDimensionPixelSize(R.dimen.timeline_preview_width);
        previewHeight = res.getDimensionPixelSize(R.dimen.timeline_preview_height);
        previewRightMargin = res.getDimensionPixelSize(R.dimen.timeline_preview_right_margin);
        previewCornerRadius = res.getDimensionPixelSize(R.dimen.timeline_preview_corner_radius);
        previewBackground = ContextCompat.getDrawable(view.getContext(), R.drawable.rounded_preview);
        eventLineHeight = res.getDimensionPixelSize(R.dimen.timeline_preview_event_line_height);
        eventLineColor = res.getColor(R.color.timeline_preview_line_shot);
        // getDimensionPixelOffset truncates the pixel value, whereas the getDimensionPixelSize
        // calls above round it and keep non-zero sizes at least 1 px.
        eventLineLeftMargin = res.getDimensionPixelOffset(R.dimen.timeline_preview_event_line_left_margin);
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        // A recycled bitmap is ignored, leaving the background as it was, which is empty after
        // clearBackground.
        if (!bitmap.isRecycled()) {
            background.setImageBitmap(bitmap);
        }
    }

    public void setHourText(String hourText) {
        // The label view may be absent from the layout, in which case the text is dropped.
        if (this.hourText != null) {
            this.hourText.setText(hourText);
        }
    }

    public void clearBackground() {
        background.setImageDrawable(null);
    }

    public void clearPreviews() {
        previewsParent.removeAllViews();
    }

    public ImageView addPreview(float top, String url, ImageLoader imageLoader) {
        // With no image loader, nothing is added and null is returned.
        if (imageLoader == null) {
            return null;
        }
        final Context context = previewsParent.getContext();
        
        RelativeLayout parent = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Top is truncated to whole pixels and measured from the top of previewsParent.
        params.topMargin = (int) top;
        
        parent.setLayoutParams(params);
        
        ImageView image = new ImageView(context);
        image.setBackground(previewBackground);

        RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
        // The thumbnail sits against the right edge, inset by the right margin.
        previewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        previewParams.setMarginEnd(previewRightMargin);
        
        parent.addView(image, previewParams);

        View line = new View(context);
        line.setBackgroundColor(eventLineColor);

        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, eventLineHeight);
        lineParams.setMarginStart(eventLineLeftMargin);
        // The end margin covers the thumbnail and its margin, so the line stops at the thumbnail's
        // left edge; e.g. a 120 px width and 16 px margin end it 136 px from the right.
        lineParams.setMarginEnd(previewRightMargin + previewWidth);
        // Half the thumbnail height puts the line's top edge at the thumbnail's vertical middle,
        // e.g. 40 px for an 80 px thumbnail; the line's own thickness is not subtracted.
        lineParams.topMargin = previewHeight / 2;
        
        parent.addView(line, lineParams);
        
        // Set thumbnail image
        imageLoader.load(url)
                .apply(RequestOptions.overrideOf(previewWidth, previewHeight))
                .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(),
                        new RoundedCornersTransformation(previewCornerRadius, 0))))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.priorityOf(Priority.IMMEDIATE))
                .listener(new RequestListener<Drawable>() {
                    // Both callbacks return false, so Glide handles the result as usual, setting
                    // the image or the error state on the target.
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).into(image);

        // The container is attached only after the load has been requested; the ImageView is
        // returned so the caller can attach a click listener.
        previewsParent.addView(parent);
        return image;
    }
}

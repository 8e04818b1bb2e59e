package com.ellaren.ui.view;

import android.graphics.drawable.GradientDrawable;

/**
 * Background of a speech bubble: a rectangle in the fill colour with rounded corners of the given
 * radius in pixels.
 */
public class BubbleDrawable extends GradientDrawable {

    public BubbleDrawable(int fillColor, float radius) {
        setColor(fillColor);
        setCornerRadius(radius);
    }
}

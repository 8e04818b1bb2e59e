package com.ellaren;

import com.solucoes.clean.R;

/**
 * The styleable attribute arrays the app's custom views read, in the index order they use (see
 * res/values/attrs_foundation.xml).
 */
public final class Attrs {

    /** LeBubbleTextView: direction, fill color, radius, text, text color, text size, relative position. */
    public static final int[] Bubble = R.styleable.LeBubbleTextView;

    /**
     * RecordButton and RecordingButton: alpha, inner color, ring padding, corner radius, inner
     * size, normal color, pressed color, radius, color, stroke width.
     */
    public static final int[] Record = R.styleable.RecordButton;

    private Attrs() {
    }
}

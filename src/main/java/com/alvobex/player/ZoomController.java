/*
 * Keeps the current zoom in scale and the full picture transform in matrix, and both change
 * together. A pinch rescales matrix around the fingers, a one-finger drag adds a translation, and
 * each change ends in apply, which clamps the picture to the view and hands the matrix to the
 * texture. resetZoom returns both to identity. A null texture leaves the detector null and makes
 * onTouch a no-op.
 */
package com.alvobex.player;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;

/**
 * Pinch zoom (up to 3x) and one-finger pan of the ExoPlayer texture, through the texture's
 * transform. The picture always covers the view.
 */
public class ZoomController {

    private static final float MAX_ZOOM = 3f;

    private final TextureView textureView;
    private final ScaleGestureDetector scaleDetector;
    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private float lastX;
    private float lastY;

    public ZoomController(TextureView textureView) {
        this.textureView = textureView;
        // No detector is made without a texture, so onTouch must check textureView before using
        // scaleDetector.
        this.scaleDetector = textureView == null ? null : new ScaleGestureDetector(textureView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to 1..3. From scale 2.5 with factor 1.5 this gives 3.75, which is cut to
                // 3.
                float newScale = Math.max(1f, Math.min(MAX_ZOOM, scale * detector.getScaleFactor()));
                // matrix already holds the old scale, so only the ratio is applied: 3 / 2.5 = 1.2
                // in the example above.
                matrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
                scale = newScale;
                apply();
                return true;
            }
        });
    }

    public void resetZoom() {
        scale = 1f;
        matrix.reset();
        if (textureView != null) {
            textureView.setTransform(matrix);
            textureView.invalidate();
        }
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (textureView == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Resetting the last point when a finger lifts keeps the next move from jumping by
                // the gap between fingers.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning only happens while zoomed, not during a pinch, and with one finger down.
                if (scale > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    apply();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        return true;
    }

    /**
     * Pulls the picture back so no edge of the view shows past it, then applies the transform.
     */
    private void apply() {
        // Maps the view's rect through the matrix to get where the picture lies. At scale 2 around
        // x 500 on a 1000 px view, that is -500..1500. After a 600 px pan right it is 100..2100,
        // so left 100 gives dx -100.
        RectF bounds = new RectF(0, 0, textureView.getWidth(), textureView.getHeight());
        matrix.mapRect(bounds);
        float dx = 0;
        float dy = 0;
        if (bounds.left > 0) {
            dx = -bounds.left;
        } else if (bounds.right < textureView.getWidth()) {
            dx = textureView.getWidth() - bounds.right;
        }
        if (bounds.top > 0) {
            dy = -bounds.top;
        } else if (bounds.bottom < textureView.getHeight()) {
            dy = textureView.getHeight() - bounds.bottom;
        }
        matrix.postTranslate(dx, dy);
        textureView.setTransform(matrix);
        textureView.invalidate();
    }
}

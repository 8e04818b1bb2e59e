package com.alvobex.player;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Pinch zoom (up to 3x) and one-finger pan of a live surface (the MediaPlayer texture or the cloud
 * player's surface), by scaling and moving the view itself. The picture always covers the view.
 */
public class TouchHandler {

    private static final float MAX_ZOOM = 3f;

    private final View target;
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;

    public TouchHandler(Context context, View target) {
        this.target = target;
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(MAX_ZOOM, TouchHandler.this.target.getScaleX() * detector.getScaleFactor()));
                TouchHandler.this.target.setScaleX(scale);
                TouchHandler.this.target.setScaleY(scale);
                moveBy(0, 0);
                return true;
            }
        });
    }

    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (target.getScaleX() > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    moveBy(event.getRawX() - lastX, event.getRawY() - lastY);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
        }
        return true;
    }

    /**
     * Moves the view, keeping the scaled picture over its own bounds.
     */
    private void moveBy(float dx, float dy) {
        float maxX = target.getWidth() * (target.getScaleX() - 1f) / 2f;
        float maxY = target.getHeight() * (target.getScaleY() - 1f) / 2f;
        target.setTranslationX(Math.max(-maxX, Math.min(maxX, target.getTranslationX() + dx)));
        target.setTranslationY(Math.max(-maxY, Math.min(maxY, target.getTranslationY() + dy)));
    }
}

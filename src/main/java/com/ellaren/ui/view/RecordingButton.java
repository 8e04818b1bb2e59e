/*
 * Draws a pulsing dot. While the view is pressed, a Rebound spring runs from 0 to 1 over and over,
 * and each update grows the radius from its base size to 1.7 times that size while fading the
 * opacity from 80 to 0. The spring is created on first use, and this view listens to it only while
 * attached to a window. A hardware layer is turned on when the spring starts moving and dropped
 * when it comes to rest after release.
 */
package com.ellaren.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ellaren.Attrs;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

public class RecordingButton extends View implements SpringListener {

    public RecordingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){

        TypedArray a = context.obtainStyledAttributes(attrs, Attrs.Record, defStyleAttr, defStyleRes);

        // Opacity is a percentage, and spring updates overwrite it.
        alpha = a.getInt(0, 100);
        radius = a.getDimensionPixelSize(7, 0);
        color = a.getColor(1, 0);
        // baseRadius keeps the attribute radius so each pulse scales from the same size.
        initialColor = color;
        baseRadius = radius;

        a.recycle();
    }
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        loadAttributes(context, attrs, defStyleAttr, defStyleRes);
    }
    private Spring getSpring(){

        if(spring == null) {
            SpringSystem springSystem = SpringSystem.create();
            // Bounciness 0 means the pulse reaches 1 without overshooting.
            spring = springSystem.createSpring().setSpringConfig(SpringConfig.fromBouncinessAndSpeed(0, 6));
        }

        return spring;
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
        getSpring().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {

        // Removing the listener stops a detached view from receiving spring updates.
        getSpring().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // A press starts the pulse from 0 toward 1; onSpringAtRest repeats it while pressed.
        if (pressed && !this.pressed) getSpring().setCurrentValue(0).setEndValue(1);
        this.pressed = pressed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(centerX == -1) {
            centerX = getWidth()/2;
        }

        if(centerY == -1) {
            centerY = getHeight()/2;
        }

        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(color);
        dotPaint.setAntiAlias(true);
        dotPaint.setAlpha(alpha * 255 / 100); // set opacity

        canvas.drawCircle(centerX, centerY, radius, dotPaint);
    }

    @Override
    public void onSpringUpdate(Spring spring) {

        double value = spring.getCurrentValue();
        // With a baseRadius of 20, a value of 0.5 gives a radius of 27.
        radius = (float)SpringUtil.mapValueFromRangeToRange(value, 0, 1, baseRadius, baseRadius * 1.7);

        if(!dimmed) {
            // A value of 0.5 gives 40, which onDraw turns into an alpha of 40 * 255 / 100 = 102.
            alpha = (int) SpringUtil.mapValueFromRangeToRange(value, 0, 1, 80, 0);
        }else{
            alpha = 0;
        }

        invalidate();
    }

    @Override
    public void onSpringAtRest(Spring spring) {

        // While still pressed, the pulse restarts from 0; otherwise the hardware layer is
        // released.
        if(pressed) getSpring().setCurrentValue(0).setEndValue(1);
        else setLayerType(LAYER_TYPE_NONE, null);
    }

    @Override
    public void onSpringActivate(Spring spring) {

        // A hardware layer is kept for the duration of the animation.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public void onSpringEndStateChange(Spring spring) {

    }

    private static Paint dotPaint = new Paint();
    private float radius;
    private float baseRadius;
    private Spring spring = null;
    private float centerX=-1,centerY=-1;
    private int alpha;
    private boolean pressed = false;
    private int color;
    private int initialColor;
    private boolean dimmed = false;
}

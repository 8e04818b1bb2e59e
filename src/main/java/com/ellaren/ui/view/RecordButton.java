/*
 * Draws a round record button in onDraw: a filled circle, a ring around it and, while pressed, a
 * rounded square in the middle. A touch down switches the fill to the pressed colour and shows the
 * square; up or cancel brings back the normal look. Sizes, colours and opacity come from styled
 * attributes read once in the constructor. The paints and rectangles are static, so every instance
 * shares them and sets them again on each draw.
 */
package com.ellaren.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ellaren.Attrs;

public class RecordButton extends View{

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }
    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){

        TypedArray a = context.obtainStyledAttributes(attrs, Attrs.Record, defStyleAttr, defStyleRes);

        // Opacity is a percentage, 100 by default, turned into a 0 to 255 alpha when drawing.
        alpha = a.getInt(0, 100);
        radius = a.getDimensionPixelSize(7, 0);
        innerColor = a.getColor(1, 0);
        a.getColor(8, 0);
        pressedColor = a.getColor(6, 0);
        normalColor = a.getColor(5, 0);
        strokeWidth = a.getDimensionPixelSize(9, 0);
        ringPadding = a.getDimensionPixelSize(2, 0);
        innerSize = a.getDimensionPixelSize(4, 0);
        cornerRadius = a.getDimensionPixelSize(3, 0);

        // Pressing changes only the fill colour; the ring keeps normalColor.
        currentColor = innerColor;
        ringColor = normalColor;

        a.recycle();
    }
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        loadAttributes(context, attrs, defStyleAttr, defStyleRes);
    }
    public void showPressed(){
        currentColor = pressedColor;
        pressed = true;
        invalidate();
    }
    public void showNormal(){
        currentColor = innerColor;
        pressed = false;
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre is computed on the first draw and cached, while the ring and inner square use
        // the current getWidth() / 2 every time.
        if(centerX == -1) centerX = getWidth()/2;
        if(centerY == -1) centerY = getHeight()/2;
        // inner side
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(currentColor);
        fillPaint.setAntiAlias(true);
        // An opacity of 50 gives 50 * 255 / 100 = 127 with integer division.
        fillPaint.setAlpha(alpha * 255 / 100); // set opacity
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        // draw ring
        ringRect.set(
                getWidth()/2 - radius - ringPadding, getHeight()/2 - radius - ringPadding,
                getWidth()/2 + radius + ringPadding, getHeight()/2 + radius + ringPadding
        );
        ringPaint.setColor(ringColor);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAlpha(alpha * 255 / 100); // set opacity
        // When the ring fits inside the view, these corner radii are at least half its size, so
        // the rounded rectangle comes out round.
        canvas.drawRoundRect(ringRect, centerX, centerY, ringPaint);
        // draw inner
        if(pressed){
            // A square of side innerSize centred in the view, drawn only while pressed.
            innerRect.set(
                    getWidth()/2 - innerSize / 2, getHeight()/2 - innerSize / 2,
                    getWidth()/2 + innerSize / 2, getHeight()/2 + innerSize / 2
            );
            innerPaint.setColor(innerColor);
            innerPaint.setStrokeWidth(5);
            innerPaint.setAntiAlias(true);
            innerPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, innerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:{
                showPressed();
            }break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                showNormal();
                break;

        }

        // super still receives the event for click handling, but returning true keeps the rest of
        // every gesture coming here.
        super.onTouchEvent(event);
        return true;
    }

    private static Paint fillPaint = new Paint();
    private static Paint ringPaint = new Paint();
    private static Paint innerPaint = new Paint();
    private static RectF ringRect = new RectF();
    private static RectF innerRect = new RectF();
    private float radius;
    private float centerX = -1, centerY = -1;
    private boolean pressed;
    private int pressedColor;
    private int innerColor;
    private int normalColor;
    private int alpha;
    private float strokeWidth;
    private float ringPadding;
    private float innerSize;
    private float cornerRadius;
    private int currentColor;
    private int ringColor;
}

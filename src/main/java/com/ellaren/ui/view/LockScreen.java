/*
 * Draws a slide-to-unlock screen, with a circle centred in the view and a lock icon that is
 * dragged sideways. The icon's x position is the value of one Rebound spring. During a drag, touch
 * moves set that value directly with the spring held at rest. On release the spring gets the
 * release config and the finger's fling velocity. After every integration step, updatePosition
 * bounces the value off the view edges and, while no drag is active, aims the spring back at the
 * centre and fires onUnlock once the icon is far enough out. onSpringUpdate copies the value into
 * currentX and redraws.
 */
package com.ellaren.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.FrameLayout;

import com.ellaren.util.ViewHelper;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringSystemListener;
import com.solucoes.clean.R;

public class LockScreen extends FrameLayout implements SpringListener, SpringSystemListener {

    private final SpringSystem springSystem;
    private final Spring spring;

    /**
     * These paints are static, so every LockScreen shares them, and each constructor sets the same
     * colours and sizes again.
     */
    private static Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static Paint strokePaint = new Paint();
    private static Paint textPaint = new Paint();
    private static Paint subtextPaint = new Paint();

    private float centerX, centerY;
    private float radius;
    private int textColor;
    private Bitmap lockIcon;
    private float iconWidth;
    private float iconHeight;
    private float currentX;
    private VelocityTracker velocityTracker;
    private float dragStartX;
    private boolean dragging;
    private UnlockListener callback;
    private String label;
    private float textHalfWidth;
    private float textOffset;
    /**
     * Tension 20 and friction 3 drive the pull back to the centre once no drag is active.
     */
    private SpringConfig springConfig = SpringConfig.fromOrigamiTensionAndFriction(20,3);
    private float lastTouchX;

    public LockScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources res = getResources();

        // Field initialisers run before the constructor body regardless of where they are
        // declared, so releaseConfig already exists here.
        releaseConfig.tension = 0;

        setBackgroundColor(Color.WHITE);

        springSystem = SpringSystem.create();
        springSystem.addListener(this);

        spring = springSystem.createSpring();
        spring.addListener(this);

        textColor = res.getColor(R.color.lock_screen_text_color);

        strokePaint.setColor(textColor);
        strokePaint.setStrokeWidth(2);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);

        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ViewHelper.dpToPx(12, res));

        subtextPaint.setColor(textColor);
        subtextPaint.setAntiAlias(true);
        subtextPaint.setTextSize(ViewHelper.dpToPx(8, res));

    }

    /**
     * With zero tension the spring has no pull toward its end value, so a released icon coasts on
     * its fling velocity, slowed only by friction.
     */
    private final SpringConfig releaseConfig = SpringConfig.fromOrigamiTensionAndFriction(0, 0.5);

    public void setLockIcon(Bitmap bitmap) {
        lockIcon = bitmap;
        // The bitmap must not be null; its size is cached so onDraw can centre it on currentX.
        iconWidth = lockIcon.getWidth();
        iconHeight = lockIcon.getHeight();
    }

    private void updatePosition() {

        // Right edge: the velocity is reversed and the value is pulled back by the overshoot. With
        // width 1080, radius 450 and currentX 700, the overshoot is 70, so the value drops by 70.
        if (currentX + radius >= getWidth()) {
            spring.setVelocity(- spring.getVelocity());
            spring.setCurrentValue(spring.getCurrentValue()
                    - (currentX + radius - getWidth()), false);
        }

        // Left edge: currentX - radius is negative here, so subtracting it moves the value right
        // by the overshoot.
        if (currentX - radius <= 0) {
            spring.setVelocity(- spring.getVelocity());
            spring.setCurrentValue(spring.getCurrentValue()
                    - (currentX - radius), false);
        }

        if (!dragging) {

            // Runs on every step while no drag is active, so after a release the spring is
            // switched back to springConfig and aimed at the centre.
            spring.setSpringConfig(springConfig)
                    .setEndValue(centerX);

            // With centerX 540 and radius 450, the right threshold is 990 / 1.2 = 825 and the left
            // one is 90. onUnlock is called on each step where this holds, so it can fire more
            // than once.
            boolean unlocked = currentX > (centerX + radius)/1.2 || currentX < (centerX - radius);

            if (null != callback){

                if (unlocked){
                    callback.onUnlock();
                }

            }
        }
    }

    @Override
    public void onBeforeIntegrate(BaseSpringSystem springSystem) {

    }

    @Override
    public void onAfterIntegrate(BaseSpringSystem springSystem) {
        updatePosition();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Painting black over the whole canvas hides the white background set in the constructor.
        canvas.drawColor(Color.BLACK);
        canvas.drawCircle(centerX, centerY, radius, strokePaint);
        if (lockIcon != null) {
            canvas.drawBitmap(lockIcon, currentX - iconWidth / 2, centerY - iconHeight / 2, iconPaint);
        }
        if (textPaint != null && label != null) {
            canvas.drawText(label, centerX - textHalfWidth, centerY + radius + textOffset, textPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Each resize recentres the circle and puts the spring at rest on the new centre; the
        // radius is fixed at 150dp.
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;

        spring
                .setCurrentValue(centerX)
                .setAtRest();

        radius = ViewHelper.dpToPx(150, getResources());
    }

    @Override
    public void onSpringUpdate(Spring spring) {
        currentX = (float) this.spring.getCurrentValue();
        invalidate();
    }

    @Override
    public void onSpringAtRest(Spring spring) {

    }

    @Override
    public void onSpringActivate(Spring spring) {

    }

    @Override
    public void onSpringEndStateChange(Spring spring) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getRawX();
        final float y = event.getRawY();

        boolean captured = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                dragStartX = x;
                lastTouchX = x;

                // The previous gesture's tracker goes back to the pool before a new one is taken.
                if (velocityTracker != null) velocityTracker.recycle();
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);

                // A drag starts only when the touch lands within one radius to either side of the
                // icon's current x.
                if (dragStartX > currentX - radius && dragStartX < currentX + radius) {
                    dragging = true;
                    captured = true;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float lastDragX = lastTouchX;

                    velocityTracker.addMovement(event);
                    // Moving the finger from 400 to 430 gives a delta of -30, which moves the
                    // value by +30. setAtRest keeps the spring from animating while the finger
                    // drives it.
                    float dragDelta = (lastDragX - x);

                    spring.setCurrentValue(spring.getCurrentValue() - dragDelta)
                            .setAtRest();

                    updatePosition();

                    captured = true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.addMovement(event);
                    // 1000 gives the velocity in pixels per second, the unit passed to the spring.
                    velocityTracker.computeCurrentVelocity(1000);

                    dragging = false;

                    spring.setSpringConfig(releaseConfig);

                    dragStartX = 0;

                    spring.setVelocity(velocityTracker.getXVelocity());

                    captured = true;
                }
                break;
        }

        // Updated after every event, captured or not, so the next move is measured from the latest
        // finger position.
        lastTouchX = x;

        // Returning false on a down outside the circle means the rest of that gesture is not
        // delivered here.
        return captured;
    }

    public void setCallback(UnlockListener callback) {
        this.callback = callback;
    }

    public interface UnlockListener {
        void onUnlock();
    }
}

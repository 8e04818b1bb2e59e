/*
 * Sheet lifecycle: the caller sets the style, margins and optional drag view, then calls build,
 * which applies them and leaves the sheet invisible. show makes it visible, slides it up and
 * schedules dismissTask; dismiss fades it out, detaches it from its parent and notifies the
 * MessageListener. The touch handler and the timer share dismissTask: a touch cancels the timer,
 * and a drag released short of a third of the width posts it again. The margins must be set before
 * build, because build is where they are written into the layout params.
 */
package com.ellaren.ui.view.sheet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * A message sheet laid over the screen: it slides in from the bottom on show(duration), hides
 * itself when the time is up, and can be swiped sideways to dismiss it. The drag view (the sheet
 * itself when none is set) takes the swipe.
 */
public abstract class BaseSheetView extends FrameLayout {

    /**
     * Duration of every slide, fade and snap-back; the timeout posted again after a short drag is
     * eight times this, 2000 ms.
     */
    private static final long ANIMATION_MS = 250;

    /**
     * Radius and elevation start at zero, so applyStyle adds no rounded outline unless they are
     * set before build.
     */
    protected SheetStyle style = new SheetStyle();
    protected MessageListener messageListener;

    private View dragView;
    private int horizontalMarginPx;
    private int verticalMarginPx;
    /**
     * Set by dismiss and cleared by show, so a timer and a drag that both end the sheet run the
     * fade only once.
     */
    private boolean dismissed;
    /**
     * Raw screen X of the finger at ACTION_DOWN. View-relative X would shift as the sheet itself
     * translates under the finger.
     */
    private float downX;

    /**
     * The same Runnable is posted and removed each time; removeCallbacks matches by identity, so
     * it must remain this one object.
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public BaseSheetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDragView(View dragView) {
        this.dragView = dragView;
    }

    /**
     * Converted to pixels now, but it takes effect only when build writes it into margin layout
     * params.
     */
    public void setHorizontalMarginDp(double marginDp) {
        horizontalMarginPx = dpToPx(marginDp);
    }

    public void setVerticalMarginDp(double marginDp) {
        verticalMarginPx = dpToPx(marginDp);
    }

    /** Applies the corner radius and the elevation of the style. */
    public void applyStyle() {
        // The radius is read once and captured by the outline provider, so a later style change
        // needs another applyStyle.
        final float radius = (float) style.getRadius();
        setElevation(dpToPx(style.getElevation()));
        // With a zero radius no outline provider is installed and the default outline stays.
        if (radius > 0) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            // Clipping to the rounded outline also cuts off children drawn past the corners.
            setClipToOutline(true);
        }
    }

    /** Lets the drag view move the sheet sideways; past a third of its width it is dismissed. */
    @SuppressLint("ClickableViewAccessibility")
    public void applyDragBehavior() {
        getDragTarget().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Cancelling the timeout here keeps the sheet from disappearing while the
                        // user holds it.
                        downX = event.getRawX();
                        removeCallbacks(dismissTask);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        setTranslationX(dx);
                        // Progress is the drag distance over the width, capped at 1: a 180 px drag
                        // on a 360 px sheet gives 0.5. Math.max(1, …) avoids dividing by zero
                        // before layout.
                        notifyProgress(Math.min(1f, Math.abs(dx) / Math.max(1, getWidth())));
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // On a 360 px sheet, a release more than 120 px to either side dismisses
                        // it.
                        if (Math.abs(getTranslationX()) > getWidth() / 3f) {
                            dismiss();
                        } else {
                            animate().translationX(0).setDuration(ANIMATION_MS).start();
                            notifyProgress(0f);
                            // After a snap-back the sheet gets a fresh 2000 ms, not the remainder
                            // of the show duration.
                            postDelayed(dismissTask, ANIMATION_MS * 8);
                        }
                        return true;
                    default:
                        // Actions not handled here, such as a second pointer, are left unconsumed.
                        return false;
                }
            }
        });
    }

    /** Applies margins, style and drag handling; the sheet stays hidden until show. */
    public BaseSheetView build() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Margins are applied only when the parent's params support them; other params are left as
        // they are.
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).setMargins(horizontalMarginPx, verticalMarginPx,
                    horizontalMarginPx, verticalMarginPx);
            setLayoutParams(params);
        }
        applyStyle();
        applyDragBehavior();
        // INVISIBLE rather than GONE keeps the sheet laid out, so show can read its height for the
        // start offset.
        setVisibility(INVISIBLE);
        return this;
    }

    /** Slides the sheet in and dismisses it after durationMs. */
    public void show(int durationMs) {
        dismissed = false;
        setVisibility(VISIBLE);
        // Starts lower by its height plus the vertical margin: 200 px + 16 px puts it 216 px down.
        // If the sheet has no height yet, it starts only the margin away.
        setTranslationY(getHeight() + verticalMarginPx);
        animate().translationY(0).setDuration(ANIMATION_MS).start();
        if (messageListener != null) {
            messageListener.onShown();
        }
        // Removing the timer first makes a repeated show restart the timeout instead of posting a
        // second one.
        removeCallbacks(dismissTask);
        postDelayed(dismissTask, durationMs);
    }

    /** Slides the sheet out and removes it from its parent. */
    public void dismiss() {
        // Makes dismiss a no-op until show clears the flag.
        if (dismissed) {
            return;
        }
        dismissed = true;
        removeCallbacks(dismissTask);
        // The end action runs only after the fade finishes, so the sheet is detached and onDismiss
        // fires after the animation.
        animate().alpha(0f).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(BaseSheetView.this);
                }
                if (messageListener != null) {
                    messageListener.onDismiss();
                }
            }
        }).start();
    }

    private View getDragTarget() {
        return dragView != null ? dragView : this;
    }

    private void notifyProgress(float progress) {
        if (messageListener != null) {
            messageListener.onProgress(progress);
        }
    }

    /**
     * Rounds to the nearest pixel: 8 dp at density 2.75 gives 22 px.
     */
    private int dpToPx(double dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp,
                getResources().getDisplayMetrics()));
    }
}

/* Stand-in for the TUTK IOTC SDK's video view (com.tutk.IOTC.Monitor, not served): a plain View
 * that shows the frames its attached Camera delivers for one channel, scaled to fit. */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Video view of one camera channel. It can be declared in layouts; a pinch zooms the picture up
 * to the maximum zoom.
 */
public class Monitor extends View implements IRegisterIOTCListener {
    private Camera camera;
    private int channel;
    private volatile Bitmap frame;
    private float maxZoom = 1f;
    private float zoom = 1f;
    private final RectF target = new RectF();
    private final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(),
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    zoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                    invalidate();
                    return true;
                }
            });

    public Monitor(Context context) {
        super(context);
    }

    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Monitor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the frames of the camera's channel from now on; a camera attached before is let go.
     */
    public void attachCamera(Camera camera, int channel) {
        deattachCamera();
        this.camera = camera;
        this.channel = channel;
        if (camera != null) {
            camera.registerIOTCListener(this);
        }
    }

    /**
     * Stops showing the attached camera and clears the picture.
     */
    public void deattachCamera() {
        if (camera != null) {
            camera.unregisterIOTCListener(this);
            camera = null;
        }
        frame = null;
        postInvalidate();
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
        zoom = Math.min(zoom, Math.max(1f, maxZoom));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return super.onTouchEvent(event) || scaleDetector.isInProgress();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);
        Bitmap current = frame;
        if (current == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = zoom * Math.min(getWidth() / (float) current.getWidth(), getHeight() / (float) current.getHeight());
        float width = current.getWidth() * scale;
        float height = current.getHeight() * scale;
        target.set((getWidth() - width) / 2f, (getHeight() - height) / 2f, (getWidth() + width) / 2f,
                (getHeight() + height) / 2f);
        canvas.drawBitmap(current, null, target, null);
    }

    @Override
    public void receiveFrameData(Camera camera, int channel, Bitmap frame) {
        if (camera == this.camera && channel == this.channel) {
            this.frame = frame;
            postInvalidate();
        }
    }

    @Override
    public void receiveFrameInfo(Camera camera, int channel, long bitRate, int frameRate, int onlineCount,
            int frameCount, int incompleteFrameCount) {
    }

    @Override
    public void receiveSessionInfo(Camera camera, int state) {
    }

    @Override
    public void receiveChannelInfo(Camera camera, int channel, int state) {
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int channel, int type, byte[] data) {
    }
}

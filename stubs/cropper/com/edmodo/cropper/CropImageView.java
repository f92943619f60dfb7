/*
 * Stand-in for the modified com.edmodo.cropper.CropImageView (edmodo's cropper as changed for the app,
 * with a PhotoView inside), which no registry serves. It keeps only what the app calls: a zoomable
 * PhotoView (PhotoView 1.2.4) under a crop frame, the frame being the child with id CropOverlayView
 * that the leaflet screen shows and hides, and getCroppedImage(), which cuts the part of the bitmap
 * under the frame.
 */
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.fensator.mobile.tuportal.R;

import uk.co.senab.photoview.PhotoView;

public class CropImageView extends FrameLayout {

    private final ZoomablePhotoView imageView;
    private final CropOverlayView overlay;
    private Bitmap bitmap;
    private int guidelines;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ZoomablePhotoView(context);
        addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        overlay = new CropOverlayView(context);
        overlay.setId(R.id.CropOverlayView);
        overlay.setVisibility(GONE);
        addView(overlay, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    public ZoomablePhotoView getImageView() {
        return imageView;
    }

    public void clear() {
        bitmap = null;
        imageView.setImageDrawable(null);
    }

    /**
     * 0 off, 1 while the frame is touched, 2 always: lines splitting the frame into thirds.
     */
    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        overlay.invalidate();
    }

    /**
     * The part of the bitmap under the frame. Throws NullPointerException without a bitmap and
     * IllegalArgumentException when the frame lies off the picture.
     */
    public Bitmap getCroppedImage() {
        RectF shown = imageView.getDisplayRect();
        float scale = bitmap.getWidth() / shown.width();
        RectF frame = overlay.frame;
        int left = (int) Math.max(0, (frame.left - shown.left) * scale);
        int top = (int) Math.max(0, (frame.top - shown.top) * scale);
        int right = (int) Math.min(bitmap.getWidth(), (frame.right - shown.left) * scale);
        int bottom = (int) Math.min(bitmap.getHeight(), (frame.bottom - shown.top) * scale);
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    /**
     * PhotoView whose gestures can be switched off without resetting the zoom (setZoomable(false)
     * would reset it), so the page stays put under the frame.
     */
    public static class ZoomablePhotoView extends PhotoView {

        private boolean zoomable2 = true;

        public ZoomablePhotoView(Context context) {
            super(context);
        }

        public void setZoomable2(boolean zoomable) {
            zoomable2 = zoomable;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            return zoomable2 && super.dispatchTouchEvent(event);
        }
    }

    /**
     * The crop frame: the rest is dimmed; dragging inside moves it, dragging a corner resizes it.
     */
    private class CropOverlayView extends View {

        private final RectF frame = new RectF();
        private final Paint dim = new Paint();
        private final Paint line = new Paint();
        private final float corner;
        private int dragCorner;
        private float lastX, lastY;
        private boolean touching;

        CropOverlayView(Context context) {
            super(context);
            dim.setColor(0x99000000);
            line.setColor(Color.WHITE);
            line.setStyle(Paint.Style.STROKE);
            line.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            corner = 32 * getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            frame.set(w / 4f, h / 4f, w * 3 / 4f, h * 3 / 4f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), frame.top, dim);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), dim);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, dim);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, dim);
            canvas.drawRect(frame, line);
            if (guidelines == 2 || (guidelines == 1 && touching)) {
                for (int i = 1; i < 3; i++) {
                    float x = frame.left + frame.width() * i / 3, y = frame.top + frame.height() * i / 3;
                    canvas.drawLine(x, frame.top, x, frame.bottom, line);
                    canvas.drawLine(frame.left, y, frame.right, y, line);
                }
            }
        }

        /**
         * Takes every touch while shown, so nothing under the frame moves.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // bit 1: left edge, bit 2: top edge, bit 4: right edge, bit 8: bottom edge; 0 moves
                    boolean nearLeft = Math.abs(x - frame.left) < corner, nearRight = Math.abs(x - frame.right) < corner;
                    boolean nearTop = Math.abs(y - frame.top) < corner, nearBottom = Math.abs(y - frame.bottom) < corner;
                    dragCorner = (nearLeft || nearRight) && (nearTop || nearBottom)
                            ? (nearLeft ? 1 : 4) | (nearTop ? 2 : 8) : 0;
                    touching = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = x - lastX, dy = y - lastY;
                    if (dragCorner == 0) {
                        dx = Math.max(-frame.left, Math.min(getWidth() - frame.right, dx));
                        dy = Math.max(-frame.top, Math.min(getHeight() - frame.bottom, dy));
                        frame.offset(dx, dy);
                    } else {
                        if ((dragCorner & 1) != 0) frame.left = Math.max(0, Math.min(frame.right - corner, frame.left + dx));
                        if ((dragCorner & 4) != 0) frame.right = Math.min(getWidth(), Math.max(frame.left + corner, frame.right + dx));
                        if ((dragCorner & 2) != 0) frame.top = Math.max(0, Math.min(frame.bottom - corner, frame.top + dy));
                        if ((dragCorner & 8) != 0) frame.bottom = Math.min(getHeight(), Math.max(frame.top + corner, frame.bottom + dy));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touching = false;
                    break;
            }
            lastX = x;
            lastY = y;
            invalidate();
            return true;
        }
    }
}

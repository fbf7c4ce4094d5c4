// Stand-in for PhotoView's attacher: zooms an ImageView through its image matrix, by pinch or by
// double tap (1x <-> 2x), and pans the zoomed image by dragging. While not zoomed the ImageView
// keeps its own scale type.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {

    private static final float MAX_SCALE = 3.0F;
    /**
     * Double tap toggles between 1x and this scale only, where PhotoView's attacher steps from 1x
     * to its medium scale (1.75 by default), then to its maximum, then back.
     */
    private static final float DOUBLE_TAP_SCALE = 2.0F;

    private final ImageView imageView;
    private final ImageView.ScaleType scaleType;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    /**
     * The fitted matrix taken when zooming starts, and the zoom and pan on top of it.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private float scale = 1.0F;
    private boolean zoomable = true;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        scaleType = imageView.getScaleType();
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > 1.0F) {
                    reset();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            // Only drags pan here; there is no onFling, so a zoomed image stops when the finger
            // lifts, where PhotoView's attacher keeps it moving with a fling.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1.0F) {
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
        imageView.setOnTouchListener(this);
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            reset();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!zoomable || null == imageView.getDrawable()) {
            return false;
        }
        // While zoomed, a drag pans the image instead of paging the parent.
        if (null != view.getParent()) {
            view.getParent().requestDisallowInterceptTouchEvent(scale > 1.0F || event.getPointerCount() > 1);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        Drawable drawable = imageView.getDrawable();
        if (null == drawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        if (1.0F == scale) {
            // The matrix the scale type draws with; FIT_XY draws with none but stretches.
            if (ImageView.ScaleType.FIT_XY == imageView.getScaleType()) {
                baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                        new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), Matrix.ScaleToFit.FILL);
            } else {
                baseMatrix.set(imageView.getImageMatrix());
            }
            zoomMatrix.reset();
        }
        float newScale = Math.max(1.0F, Math.min(MAX_SCALE, scale * factor));
        zoomMatrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        scale = newScale;
        if (1.0F == scale) {
            reset();
        } else {
            applyMatrix();
        }
    }

    /**
     * Keeps the zoomed image over the view (or centred where it is smaller) and draws it.
     */
    private void applyMatrix() {
        Drawable drawable = imageView.getDrawable();
        if (null == drawable) {
            reset();
            return;
        }
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(zoomMatrix);
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = offset(rect.left, rect.right, imageView.getWidth());
        float dy = offset(rect.top, rect.bottom, imageView.getHeight());
        zoomMatrix.postTranslate(dx, dy);
        matrix.postTranslate(dx, dy);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(matrix);
    }

    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    private void reset() {
        scale = 1.0F;
        zoomMatrix.reset();
        imageView.setScaleType(scaleType);
    }
}

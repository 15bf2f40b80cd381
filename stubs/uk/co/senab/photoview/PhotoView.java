// Stand-in for PhotoView (the served 1.2.4 has no setFixPosition): an ImageView that reports taps on
// its picture, and zooms between its scales by pinch or double tap, panning when zoomed. A fixed
// position still reports taps but neither zooms nor pans.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView
{
    private boolean zoomable = true;
    private boolean fixPosition;
    private float minimumScale = 1f;
    private float mediumScale = 2f;
    private float maximumScale = 3f;
    private PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener;

    // The picture fitted in the view, and the zoom and pan applied over it.
    private final Matrix fit = new Matrix();
    private final Matrix zoom = new Matrix();
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context)
    {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                // The stub jumps straight to the new scale, while the library animates the
                // double-tap zoom.
                if (canZoom())
                    zoomTo(scale < mediumScale ? mediumScale : scale < maximumScale ? maximumScale : minimumScale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy)
            {
                if (canZoom() && scale > minimumScale)
                {
                    // Panning here has no bounds, so the picture can be dragged off the view,
                    // unlike the library, which keeps the picture against the view's edges. There
                    // is also no fling after the drag ends.
                    zoom.postTranslate(-dx, -dy);
                    showMatrix();
                }
                return true;
            }
        });
    }

    public void setZoomable(boolean zoomable)
    {
        this.zoomable = zoomable;
    }

    public void setFixPosition(boolean fixPosition)
    {
        this.fixPosition = fixPosition;
    }

    /**
     * This stub stores each scale as given, with no check; the library's scale setters throw
     * IllegalArgumentException unless minimum < medium < maximum.
     */
    public void setMinimumScale(float scale)
    {
        minimumScale = scale;
    }

    public void setMediumScale(float scale)
    {
        mediumScale = scale;
    }

    public void setMaximumScale(float scale)
    {
        maximumScale = scale;
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener)
    {
        onPhotoTapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // While zoomed or pinching, the pager holding this view must not take the gesture.
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(canZoom() && (scale > minimumScale || event.getPointerCount() > 1));
        if (canZoom())
            scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private boolean canZoom()
    {
        return zoomable && !fixPosition;
    }

    private void tap(float x, float y)
    {
        Drawable drawable = getDrawable();
        if (onPhotoTapListener == null || drawable == null)
            return;
        RectF shown = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());
        if (shown.contains(x, y))
            onPhotoTapListener.onPhotoTap(this, (x - shown.left) / shown.width(), (y - shown.top) / shown.height());
    }

    private void zoomTo(float target, float focusX, float focusY)
    {
        target = Math.max(minimumScale, Math.min(maximumScale, target));
        if (target <= minimumScale)
            zoom.setScale(minimumScale, minimumScale, getWidth() / 2f, getHeight() / 2f);
        else
            zoom.postScale(target / scale, target / scale, focusX, focusY);
        scale = target;
        showMatrix();
    }

    private void resetZoom()
    {
        Drawable drawable = getDrawable();
        if (drawable == null)
            return;
        fit.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()),
                Matrix.ScaleToFit.CENTER);
        zoom.setScale(minimumScale, minimumScale, getWidth() / 2f, getHeight() / 2f);
        scale = minimumScale;
        showMatrix();
    }

    private void showMatrix()
    {
        Matrix matrix = new Matrix(fit);
        matrix.postConcat(zoom);
        setImageMatrix(matrix);
    }
}

/*
 * Shows a drawable fitted and centred in the view, lets the user pinch it between the fitted size
 * and four times that size, and lets the user drag it while it is larger than the view. One shared
 * Matrix holds the whole transform. fitImage resets it whenever the drawable or the view size
 * changes, and the scale listener and single-finger moves post changes onto it. applyMatrix then
 * shifts it so the picture stays centred or edge-aligned, and hands it to the view. The scale
 * field mirrors the zoom so the pinch can be clamped without reading the matrix back.
 */
package ir.ixnotix.instasmartfull;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that fits its picture in the view and lets the user zoom it with two fingers (1x to
 * 4x) and drag it while zoomed.
 */
public class TouchImageView extends AppCompatImageView
{
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Zoom relative to the fitted picture, where 1 means fitted; onScale keeps it within
     * 1..MAX_SCALE and fitImage resets it.
     */
    private float scale = 1f;
    /**
     * Last single-finger position, used to turn each move into a delta.
     */
    private float lastX, lastY;
    private boolean dragging;

    public TouchImageView(Context context)
    {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // ImageView applies setImageMatrix only with the MATRIX scale type, so every transform
        // here depends on this line.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                float factor = detector.getScaleFactor();
                // The factor is recomputed from the clamped target so the matrix and scale stay in
                // step: at scale 3.5 a pinch factor of 1.5 would give 5.25, which is clamped to 4,
                // so the matrix gets 4 / 3.5 ≈ 1.14.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = target / scale;
                scale = target;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    // Centers the picture and scales it to fit the view; the zoom starts again at 1x.
    private void fitImage()
    {
        Drawable drawable = getDrawable();
        // Returns until both a sized drawable and a laid-out view exist; the method runs from both
        // setImageDrawable and onSizeChanged, so whichever of them comes last does the fit.
        if (drawable == null || getWidth() == 0 || getHeight() == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
        {
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(matrix);
    }

    // Keeps the picture inside the view: centered when smaller, edges not pulled past the view's.
    private void applyMatrix()
    {
        Drawable drawable = getDrawable();
        if (drawable != null)
        {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
            float dx = 0, dy = 0;
            if (rect.width() <= getWidth())
            {
                // Example: a view 1000 wide and a picture 800 wide at left 50 give dx = 100 - 50 =
                // 50, which centres it.
                dx = (getWidth() - rect.width()) / 2f - rect.left;
            }
            else if (rect.left > 0)
            {
                // A wider picture is never centred; only a gap on one side is closed, by pulling
                // that edge back to the view's edge.
                dx = -rect.left;
            }
            else if (rect.right < getWidth())
            {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight())
            {
                dy = (getHeight() - rect.height()) / 2f - rect.top;
            }
            else if (rect.top > 0)
            {
                dy = -rect.top;
            }
            else if (rect.bottom < getHeight())
            {
                dy = getHeight() - rect.bottom;
            }
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every event goes to the pinch detector first so it can track both fingers; the switch
        // below handles only the one-finger drag.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = true;
                break;
            // A second finger stops the drag so the pinch does not also move the picture; after it
            // lifts, the next move only records the position and re-enables dragging, so the
            // remaining finger causes no jump.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && !scaleDetector.isInProgress() && event.getPointerCount() == 1)
                {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                dragging = event.getPointerCount() == 1;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }
}

/*
 * Draws a horizontal slider and maps touches along it to a float progress between min and max,
 * reporting changes to one listener. The layout helpers left, right, thumbX and trackY turn the
 * range into pixels; subclasses override trackY and read dragging, thumbX and dp to draw extra
 * parts. Touch handling moves the progress on each drag step and reports the end of a drag, while
 * setProgress sets it from code. Settings change only through ConfigBuilder, which copies the
 * current values, lets callers change some of them and writes them back in build().
 */
package ir.ixnotix.instasmartfull.signseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal seek bar for the order counts: a track, a second track up to the thumb, section
 * marks and a round thumb. Dragging moves the progress between min and max. Range, colours and
 * sizes are set with getConfigBuilder()...build().
 */
public class SignSeekBar extends View
{
    private float min = 0;
    private float max = 100;
    /**
     * Kept as a float so drags move smoothly; getProgress rounds it for callers.
     */
    private float progress = 0;
    private int trackColor = Color.LTGRAY;
    private int secondTrackColor = Color.parseColor("#26a1e9");
    private int sectionCount = 10;
    /**
     * In dp; it also sets the track insets and the measured height.
     */
    private int thumbRadius = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnProgressChangedListener listener;
    /**
     * True between touch down and release; while set, the thumb is drawn larger and subclasses may
     * draw extra parts.
     */
    protected boolean dragging;

    public SignSeekBar(Context context)
    {
        super(context);
    }

    public SignSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SignSeekBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public interface OnProgressChangedListener
    {
        void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener)
    {
        this.listener = listener;
    }

    public int getProgress()
    {
        // Math.round gives the nearest whole value, for example 49.5 becomes 50.
        return Math.round(progress);
    }

    public void setProgress(float progress)
    {
        this.progress = clamp(progress);
        invalidate();
        // Both callbacks run on every call with fromUser false, whether or not the value changed.
        if (listener != null)
        {
            listener.onProgressChanged(this, getProgress(), this.progress, false);
            listener.getProgressOnFinally(this, getProgress(), this.progress, false);
        }
    }

    public ConfigBuilder getConfigBuilder()
    {
        // Each call makes a fresh builder from the bar's current settings; nothing reaches the bar
        // until build().
        return new ConfigBuilder(this);
    }

    private float clamp(float value)
    {
        return Math.max(min, Math.min(max, value));
    }

    protected float dp(float value)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float left()
    {
        // Insets the track by two thumb radii on each side so the thumb, drawn at up to 1.5 radii
        // while dragged, stays inside the view.
        return getPaddingLeft() + dp(thumbRadius) * 2;
    }

    private float right()
    {
        return getWidth() - getPaddingRight() - dp(thumbRadius) * 2;
    }

    /**
     * Height of the track line; the middle of the bar.
     */
    protected float trackY()
    {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    protected float thumbX()
    {
        // Maps progress linearly to x: with min 0, max 100, progress 25, left 40 and right 440 it
        // gives 40 + 400 × 0.25 = 140. An empty range puts the thumb at the left end instead of
        // dividing by zero.
        return max > min ? left() + (right() - left()) * (progress - min) / (max - min) : left();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Four thumb radii tall, which leaves room for the 1.5-radius drag thumb on both sides of
        // the track.
        int height = (int) (dp(thumbRadius) * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float left = left();
        float right = right();
        float y = trackY();
        float thumbX = thumbX();

        // The base track is drawn first, then the marks, then the filled part and the thumb, so
        // the later ones lie on top.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(trackColor);
        paint.setStrokeWidth(dp(2));
        canvas.drawLine(left, y, right, y, paint);

        paint.setStyle(Paint.Style.FILL);
        // Draws sectionCount + 1 marks, so 10 gives 11 from left to right; 0 skips them, which
        // also avoids dividing by zero.
        if (sectionCount > 0)
        {
            for (int i = 0; i <= sectionCount; i++)
            {
                float x = left + (right - left) * i / sectionCount;
                // Marks at or left of the thumb take the filled colour.
                paint.setColor(x <= thumbX ? secondTrackColor : trackColor);
                canvas.drawCircle(x, y, dp(3), paint);
            }
        }

        paint.setColor(secondTrackColor);
        paint.setStrokeWidth(dp(4));
        canvas.drawLine(left, y, thumbX, y, paint);
        canvas.drawCircle(thumbX, y, dragging ? dp(thumbRadius) * 1.5f : dp(thumbRadius), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A disabled bar returns false so the touch is not consumed.
        if (!isEnabled())
        {
            return false;
        }
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                if (getParent() != null)
                {
                    // Stops a scrolling parent from taking over the gesture while the thumb is
                    // dragged; this is released again on up or cancel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (getParent() != null)
                {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                invalidate();
                if (listener != null)
                {
                    // On release both end callbacks run in this order with fromUser true, even if
                    // the drag did not change the value.
                    listener.getProgressOnActionUp(this, getProgress(), progress);
                    listener.getProgressOnFinally(this, getProgress(), progress, true);
                }
                return true;
        }
        // Other actions, such as extra fingers, fall through to the default View handling.
        return super.onTouchEvent(event);
    }

    private void moveTo(float x)
    {
        float left = left();
        float right = right();
        // Inverse of thumbX: x at left gives min, x at right gives max, and anything outside is
        // clamped; a track with no width yields min.
        float value = right > left ? min + (max - min) * (x - left) / (right - left) : min;
        value = clamp(value);
        // The listener fires only when the rounded value changes: going from 12.3 to 12.4 stays at
        // 12 and is silent, while 12.6 rounds to 13 and is reported.
        boolean changed = Math.round(value) != getProgress();
        progress = value;
        invalidate();
        if (changed && listener != null)
        {
            listener.onProgressChanged(this, getProgress(), progress, true);
        }
    }

    /**
     * Collects the settings; build() applies them to the bar and redraws it.
     */
    public static class ConfigBuilder
    {
        private final SignSeekBar bar;
        private float min;
        private float max;
        private float progress;
        private int trackColor;
        private int secondTrackColor;
        private int sectionCount;
        private int thumbRadius;

        /**
         * Starts from the bar's current values so build() leaves any setting that was not called
         * as it was.
         */
        ConfigBuilder(SignSeekBar bar)
        {
            this.bar = bar;
            min = bar.min;
            max = bar.max;
            progress = bar.progress;
            trackColor = bar.trackColor;
            secondTrackColor = bar.secondTrackColor;
            sectionCount = bar.sectionCount;
            thumbRadius = bar.thumbRadius;
        }

        public ConfigBuilder min(float min)
        {
            this.min = min;
            return this;
        }

        public ConfigBuilder max(float max)
        {
            this.max = max;
            return this;
        }

        public ConfigBuilder progress(float progress)
        {
            this.progress = progress;
            return this;
        }

        public ConfigBuilder trackColor(int color)
        {
            this.trackColor = color;
            return this;
        }

        public ConfigBuilder secondTrackColor(int color)
        {
            this.secondTrackColor = color;
            return this;
        }

        public ConfigBuilder sectionCount(int count)
        {
            this.sectionCount = count;
            return this;
        }

        public ConfigBuilder thumbRadius(int radius)
        {
            this.thumbRadius = radius;
            return this;
        }

        public void build()
        {
            // min is written first so the clamp below uses the new range; a max smaller than min
            // is raised to min, so min 10 with max 5 gives the range 10..10.
            bar.min = min;
            bar.max = Math.max(min, max);
            bar.progress = bar.clamp(progress);
            bar.trackColor = trackColor;
            bar.secondTrackColor = secondTrackColor;
            bar.sectionCount = sectionCount;
            bar.thumbRadius = thumbRadius;
            // Requests layout because thumbRadius changes the measured height.
            bar.requestLayout();
            bar.invalidate();
        }
    }
}

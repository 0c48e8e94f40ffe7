package ir.ixnotix.instasmartfull.bubbleseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal seek bar with a round thumb; while it is dragged a bubble above the thumb shows the
 * value. The range and start value are set with getConfigBuilder()...build().
 */
public class BubbleSeekBar extends View
{
    private float min = 0;
    private float max = 100;
    private float progress = 0;

    private final int trackColor = Color.LTGRAY;
    private final int secondTrackColor = Color.parseColor("#26a1e9");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnProgressChangedListener listener;
    private boolean dragging;

    public BubbleSeekBar(Context context)
    {
        super(context);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public interface OnProgressChangedListener
    {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener)
    {
        this.listener = listener;
    }

    public int getProgress()
    {
        return Math.round(progress);
    }

    public void setProgress(float progress)
    {
        this.progress = clamp(progress);
        invalidate();
        if (listener != null)
        {
            listener.onProgressChanged(this, getProgress(), this.progress, false);
            listener.getProgressOnFinally(this, getProgress(), this.progress, false);
        }
    }

    public ConfigBuilder getConfigBuilder()
    {
        return new ConfigBuilder(this);
    }

    private float clamp(float value)
    {
        return Math.max(min, Math.min(max, value));
    }

    private float dp(float value)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float left()
    {
        return getPaddingLeft() + dp(16);
    }

    private float right()
    {
        return getWidth() - getPaddingRight() - dp(16);
    }

    private float trackY()
    {
        return getHeight() - getPaddingBottom() - dp(16);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Room for the bubble (about 36 dp) above a 32 dp touch strip.
        int height = (int) dp(68) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float left = left();
        float right = right();
        float y = trackY();
        float thumbX = max > min ? left + (right - left) * (progress - min) / (max - min) : left;

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(trackColor);
        paint.setStrokeWidth(dp(2));
        canvas.drawLine(left, y, right, y, paint);
        paint.setColor(secondTrackColor);
        paint.setStrokeWidth(dp(4));
        canvas.drawLine(left, y, thumbX, y, paint);
        canvas.drawCircle(thumbX, y, dragging ? dp(10) : dp(7), paint);

        if (dragging)
        {
            float bubbleY = y - dp(34);
            canvas.drawCircle(thumbX, bubbleY, dp(16), paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.valueOf(getProgress()), thumbX, bubbleY - (paint.descent() + paint.ascent()) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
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
                    listener.getProgressOnActionUp(this, getProgress(), progress);
                    listener.getProgressOnFinally(this, getProgress(), progress, true);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(float x)
    {
        float left = left();
        float right = right();
        float value = right > left ? min + (max - min) * (x - left) / (right - left) : min;
        value = clamp(value);
        boolean changed = Math.round(value) != getProgress();
        progress = value;
        invalidate();
        if (changed && listener != null)
        {
            listener.onProgressChanged(this, getProgress(), progress, true);
        }
    }

    /**
     * Collects min, max and progress; build() applies them and redraws the bar.
     */
    public static class ConfigBuilder
    {
        private final BubbleSeekBar bar;
        private float min;
        private float max;
        private float progress;

        ConfigBuilder(BubbleSeekBar bar)
        {
            this.bar = bar;
            min = bar.min;
            max = bar.max;
            progress = bar.progress;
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

        public void build()
        {
            bar.min = min;
            bar.max = Math.max(min, max);
            bar.progress = bar.clamp(progress);
            bar.invalidate();
        }
    }
}

/*
 * Reuses the SignSeekBar track and dragging but turns off section marks. It moves the track near
 * the bottom of a taller view and, while the thumb is held, draws a round bubble above it showing
 * the rounded progress. Its own listener type is fed through an adapter registered on the parent,
 * so callers receive this class rather than SignSeekBar as the source.
 */
package ir.ixnotix.instasmartfull.bubbleseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import ir.ixnotix.instasmartfull.signseekbar.SignSeekBar;

/**
 * The seek bar of SignSeekBar without section marks; while it is dragged a bubble above the thumb
 * shows the value. The range and start value are set with getConfigBuilder()...build().
 */
public class BubbleSeekBar extends SignSeekBar
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleSeekBar(Context context)
    {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Goes through the builder so the change also triggers a relayout and redraw; all other
        // settings keep the parent's defaults.
        getConfigBuilder().sectionCount(0).build();
    }

    public interface OnProgressChangedListener
    {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    public void setOnProgressChangedListener(final OnProgressChangedListener listener)
    {
        // Each callback forwards to the caller's listener with this bar as the source; the wrapper
        // replaces any listener set earlier, since the parent holds only one.
        super.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener()
        {
            @Override
            public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser)
            {
                listener.onProgressChanged(BubbleSeekBar.this, progress, progressFloat, fromUser);
            }

            @Override
            public void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser)
            {
                listener.getProgressOnFinally(BubbleSeekBar.this, progress, progressFloat, fromUser);
            }

            @Override
            public void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat)
            {
                listener.getProgressOnActionUp(BubbleSeekBar.this, progress, progressFloat);
            }
        });
    }

    @Override
    protected float trackY()
    {
        // Centres the track in the bottom 32 dp strip: with the measured 68 dp height it lies 52
        // dp below the top padding.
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
        if (dragging)
        {
            // The bubble centre is 34 dp above the track and its radius is 16 dp, so at the
            // default height its top sits 2 dp below the top padding.
            float bubbleY = trackY() - dp(34);
            paint.setColor(Color.parseColor("#26a1e9"));
            canvas.drawCircle(thumbX(), bubbleY, dp(16), paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            // Shifting the baseline by half of ascent plus descent centres the digits vertically
            // on the bubble's centre.
            canvas.drawText(String.valueOf(getProgress()), thumbX(), bubbleY - (paint.descent() + paint.ascent()) / 2f, paint);
        }
    }
}

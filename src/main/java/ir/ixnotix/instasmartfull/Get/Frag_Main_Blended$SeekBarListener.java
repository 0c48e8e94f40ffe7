/*
 * Handles a BubbleSeekBar in Frag_Main_Blended. When the user settles on a value, it stops and
 * drops the shared timer and stores the progress as AutoModeTimeSleep. It then posts
 * PostDelayedAlert to the UI thread, which calls ShowAlertAuto three seconds later with the min,
 * max and first values given here.
 */
package ir.ixnotix.instasmartfull.Get;

import ir.ixnotix.instasmartfull.MainActivity;
import ir.ixnotix.instasmartfull.bubbleseekbar.BubbleSeekBar;

class Frag_Main_Blended$SeekBarListener implements BubbleSeekBar.OnProgressChangedListener {
    final int min;
    final int max;
    final int first;

    @Override
    public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
    }

    @Override
    public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        // Any failure here, such as no timer existing, is printed and passed over, so the new
        // progress value is still stored below.
        try {
            Frag_Main_Blended.timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Frag_Main_Blended.timer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Frag_Main_Blended.AutoModeTimeSleep = progress;
        MainActivity.activity.runOnUiThread(new Frag_Main_Blended$SeekBarListener$PostDelayedAlert(this));
    }

    @Override
    public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
    }

    Frag_Main_Blended$SeekBarListener(int min, int max, int first) {
        this.min = min;
        this.max = max;
        this.first = first;
    }
}

package ir.ixnotix.instasmartfull.Get;

import ir.ixnotix.instasmartfull.MainActivity;
import ir.ixnotix.instasmartfull.bubbleseekbar.BubbleSeekBar;

class Frag_Main_Blended$SeekBarListener implements BubbleSeekBar.OnProgressChangedListener {
    final int val$first;
    final int val$second;
    final int val$third;

    @Override
    public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int i, float v, boolean isFromUser) {
    }

    @Override
    public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {
        // Cancel and clear sit in separate try blocks. A null timer throws here but is still
        // cleared, and the new sleep value still applies.
        try {
            Frag_Main_Blended.timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Frag_Main_Blended.timer = null;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        Frag_Main_Blended.AutoModeTimeSleep = i;
        // Posted to the UI thread because PostDelayedAlert creates its Handler on the thread it
        // runs on.
        MainActivity.activity.runOnUiThread(new Frag_Main_Blended$SeekBarListener$PostDelayedAlert(this));
    }

    @Override
    public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int i, float v) {
    }

    Frag_Main_Blended$SeekBarListener(int i, int i2, int i3) {
        val$first = i;
        val$second = i2;
        val$third = i3;
    }
}

/*
 * Schedules ShowAlertRunnable 3000 ms later on a Handler; because Handler() binds to the calling
 * thread's looper, run is reached through runOnUiThread.
 */
package ir.ixnotix.instasmartfull.Get;

import android.os.Handler;

class Frag_Main_Blended$SeekBarListener$PostDelayedAlert implements Runnable {
    final Frag_Main_Blended$SeekBarListener listener;

    Frag_Main_Blended$SeekBarListener$PostDelayedAlert(Frag_Main_Blended$SeekBarListener listener) {
        this.listener = listener;
    }

    public void run() {
        new Handler().postDelayed(new Frag_Main_Blended$SeekBarListener$PostDelayedAlert$ShowAlertRunnable(this), 3000);
    }
}

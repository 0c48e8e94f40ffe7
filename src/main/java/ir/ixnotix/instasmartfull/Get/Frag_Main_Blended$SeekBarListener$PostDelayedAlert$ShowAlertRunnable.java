/*
 * Runs on the Handler's looper thread once the delay ends and calls
 * Frag_Main_Blended.ShowAlertAuto with the min, max and first values held by the originating seek
 * bar listener.
 */
package ir.ixnotix.instasmartfull.Get;

class Frag_Main_Blended$SeekBarListener$PostDelayedAlert$ShowAlertRunnable implements Runnable {
    final Frag_Main_Blended$SeekBarListener$PostDelayedAlert alert;

    Frag_Main_Blended$SeekBarListener$PostDelayedAlert$ShowAlertRunnable(Frag_Main_Blended$SeekBarListener$PostDelayedAlert alert) {
        this.alert = alert;
    }

    public void run() {
        Frag_Main_Blended.ShowAlertAuto(alert.listener.min, alert.listener.max, alert.listener.first);
    }
}

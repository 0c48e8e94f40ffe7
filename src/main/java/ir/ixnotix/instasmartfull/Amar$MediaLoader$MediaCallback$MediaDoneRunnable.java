/*
 * Runs on the UI thread after the last media page has been read. It hides the progress views and
 * shows the stats layout, and it changes neither a cursor nor countf.
 */
package ir.ixnotix.instasmartfull;

import android.view.View;

class Amar$MediaLoader$MediaCallback$MediaDoneRunnable implements Runnable {
    final Amar$MediaLoader$MediaCallback callback;
    Amar$MediaLoader$MediaCallback$MediaDoneRunnable(Amar$MediaLoader$MediaCallback mediaCallback){
        callback=mediaCallback;
    }
    @Override
    public void run() {
        callback.loader.amar.progressBar.setVisibility(View.GONE);
        callback.loader.amar.progress_count.setVisibility(View.GONE);
        callback.loader.amar.laye_amar.setVisibility(View.VISIBLE);
    }
}

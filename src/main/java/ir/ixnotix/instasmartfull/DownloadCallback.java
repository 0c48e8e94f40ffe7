/*
 * Receives downloader events for one media download and passes each to the UI thread:
 * DownloadSuccessRunnable on completion, DownloadFailRunnable on error. Both runnables read
 * clickListener and file from this object, and a failure to post is only printed.
 */
package ir.ixnotix.instasmartfull;

import downloader.DownloadError;
import downloader.DownloadListener;

import java.io.File;

class DownloadCallback implements DownloadListener{
    final DownloadClickListener clickListener;
    final File file;

    DownloadCallback(DownloadClickListener clickListener, File file) {
        this.clickListener = clickListener;
        this.file = file;
    }

    @Override
    public void onDownloadComplete() {
        try {
            clickListener.loader.activity.runOnUiThread(new DownloadSuccessRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(DownloadError error) {
        try {
            clickListener.loader.activity.runOnUiThread(new DownloadFailRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package ir.ixnotix.instasmartfull;

import java.io.File;

/**
 * Runs on the UI thread after a failed download. It closes the dialog, shows an error toast, then
 * deletes the partly written file in the folder held by the callback.
 */
class DownloadFailRunnable implements Runnable{
    final DownloadCallback callback;

    DownloadFailRunnable(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.clickListener.loader.downloadDialog.dismiss();
        if (Application.isEnglish()) {
            MainActivity.Toast(callback.clickListener.loader.activity,
                    "Error To Download Media !");
        }else {
            MainActivity.Toast(callback.clickListener.loader.activity,
                    "خطا در دانلود مدیا !");
        }
        try {
            new File(callback.file, PostMediaLoader.getFileName(callback.clickListener.url)).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

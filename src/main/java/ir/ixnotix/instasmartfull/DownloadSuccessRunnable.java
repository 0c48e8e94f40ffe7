/*
 * Runs on the UI thread after a download finishes. It closes the progress dialog, has
 * MediaScanHelper scan the saved file, and toasts the folder path in the current language.
 */
package ir.ixnotix.instasmartfull;

import media.MediaScanHelper;

import java.io.File;

class DownloadSuccessRunnable implements Runnable{
    final DownloadCallback callback;

    DownloadSuccessRunnable(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.clickListener.loader.downloadDialog.dismiss();

        // The scanned path is rebuilt from the folder and the getFileName result, which is the
        // same name the download was saved under.
        MediaScanHelper.scanFile(new File(callback.file, PostMediaLoader.getFileName(callback.clickListener.url)));

        if (Application.isEnglish()){
            MainActivity.Toast(callback.clickListener.loader.activity,
                    "Media download successfully in folder : "
                            + callback.file.getAbsolutePath());
        }else {
            MainActivity.Toast(callback.clickListener.loader.activity,
                    "دانلود مدیا با موفقیت انجام و در آدرس " + callback.file.getAbsolutePath() + " ذخیره شد");
        }
    }
}

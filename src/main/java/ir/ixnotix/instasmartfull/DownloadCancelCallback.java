package ir.ixnotix.instasmartfull;

import com.afollestad.materialdialogs.MaterialDialog;

import downloader.Downloader;

import java.io.File;

/**
 * Cancel action of the download dialog. It closes the dialog, stops the running download and
 * deletes its partly written file in the download folder passed by DownloadClickListener.
 */
class DownloadCancelCallback extends MaterialDialog.ButtonCallback{
    final DownloadClickListener clickListener;
    final File file;

    DownloadCancelCallback(DownloadClickListener clickListener, File file) {
        this.clickListener = clickListener;
        this.file = file;
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);

        clickListener.loader.downloadDialog.dismiss();
        Downloader.cancel(clickListener.downloadId);

        try {
            new File(file, PostMediaLoader.getFileName(clickListener.url)).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

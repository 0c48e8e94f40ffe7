package ir.ixnotix.instasmartfull;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;

/**
 * Cancel action of the download dialog. It closes the dialog and deletes the File it was given,
 * which is the download folder passed by DownloadClickListener.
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

        try {
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

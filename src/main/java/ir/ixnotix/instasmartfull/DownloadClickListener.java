/*
 * Starts a media download when the post dialog's download button is tapped, saving into an
 * app-named folder under the download directory. It shows a non-cancelable progress dialog whose
 * cancel button uses DownloadCancelCallback. It then starts the downloader with a DownloadCallback
 * and keeps the returned id so the cancel action can stop it.
 */
package ir.ixnotix.instasmartfull;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import downloader.Downloader;

import java.io.File;

class DownloadClickListener implements View.OnClickListener{
    final PostMediaLoader loader;
    final String url;
    // Id of the running download, for the cancel action
    int downloadId;

    DownloadClickListener(PostMediaLoader loader, String url) {
        this.loader = loader;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        // The file name inside this folder comes from PostMediaLoader.getFileName, the same name
        // that the cancel and failure paths delete.
        File file = new File(Application.getDownloadDirectory().getAbsolutePath() + "/" +
                loader.activity.getResources().getString(R.string.app_name_english) + "/");
        String cancel;
        String downloading;

        if (Application.isEnglish()){
            cancel = "Cancel";
            downloading = "Downloading Media ...";
        }else {
            cancel = "انصراف";
            downloading = "درحال دانلود مدیا ...";
        }

        // The dialog is stored on the loader before the download starts, because the callbacks and
        // the cancel action dismiss loader.downloadDialog.
        loader.downloadDialog = new MaterialDialog.Builder(loader.activity)
                .content(downloading)
                .progress(true, 100)
                .negativeText(cancel)
                .cancelable(false)
                .callback(new DownloadCancelCallback(this, file))
                .show();

        downloadId = Downloader.download(url, String.valueOf(file), PostMediaLoader.getFileName(url))
                .build()
                .start(new DownloadCallback(this, file));
    }
}

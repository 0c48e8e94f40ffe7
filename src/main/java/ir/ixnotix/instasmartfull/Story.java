/*
 * Shows stories in a full-screen activity as a horizontal, reversed RecyclerView and lets the user
 * save each one. Rows read their data from the shared Frag_Main_Home.hash_story list. Each row's
 * "Model" value picks how it is saved. Image rows ("1") write the bitmap currently shown in the
 * ImageView as a JPEG. Video rows ("2") start a DownloadTask that streams the "Video" URL into the
 * app's Story folder under Application.getDownloadDirectory() behind a progress dialog. That
 * dialog lives in the activity field progres, which the task shows, advances and dismisses, so it
 * must be built before execute(); cancelling it stops the task and deletes the partial file.
 */
package ir.ixnotix.instasmartfull;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import media.MediaScanHelper;

import ir.ixnotix.instasmartfull.Main.Frag_Main_Home;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Story extends AppCompatActivity {

    /**
     * Holds the row view inflated most recently by onCreateViewHolder; each new holder overwrites
     * it.
     */
    View view;
    /**
     * Progress dialog shared between the click listener that builds it and the DownloadTask that
     * shows, updates and dismisses it; each click replaces it.
     */
    MaterialDialog progres;
    RecyclerView list_story;
    Story.Adapter_Story adapter_story;

    /**
     * Closes the activity and plays the reverse animation pair instead of the default transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.back_in, R.anim.back_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is why the no-title and
        // full-screen setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.story);

        adapter_story = new Adapter_Story(this);
        list_story = findViewById(R.id.list_story);
        // reverseLayout is true, so position 0 sits at the end edge and later items extend toward
        // the start.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, true);
        list_story.setLayoutManager(linearLayoutManager);
        list_story.setHasFixedSize(true);
        list_story.setAdapter(adapter_story);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so inflated views get the library's font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    /**
     * Downloads one URL into the Story folder and returns null on success or an error string,
     * which onPostExecute uses to pick the toast; the wake lock taken in onPreExecute is released
     * in onPostExecute or onCancelled.
     */
    class DownloadTask extends AsyncTask<String, Integer, String>
    {

        public DownloadTask(Context context) {
            this.context = context;
        }
        private Context context;
        private PowerManager.WakeLock wakeLock;

        /**
         * Keeps the requested URL so onPostExecute can rebuild the same file path through getname.
         */
        String url = "";
        @Override
        protected String doInBackground(String... sUrl) {

            url = sUrl[0];
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // Any status other than 200 returns a message string, which counts as failure; no
                // file is opened in that case because output is created later.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }



                // getContentLength gives -1 when the length is unknown; then no progress is
                // published and the bar stays at 0. For a 1,000,000-byte file, 250,000 bytes read
                // gives 25.
                int fileLength = connection.getContentLength();

                input = connection.getInputStream();
                // The file name comes from getname of the URL, so downloading the same URL again
                // overwrites the earlier file.
                new File(Application.getDownloadDirectory(), getResources().getString(R.string.app_name_english) + "/Story/").mkdirs();
                output = new FileOutputStream(Application.getDownloadDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name_english) + "/Story/" + getname(sUrl[0]));

                byte data[] = new byte[4096];
                // total is a long so total * 100 cannot overflow: as an int, it would overflow
                // past about 21,474,836 bytes.
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {

                    // Checked once per 4096-byte chunk. After cancel(), AsyncTask runs onCancelled
                    // instead of onPostExecute, so no toast or viewer follows; it only releases
                    // the wake lock.
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;

                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception (bad URL, I/O error) becomes its toString, which onPostExecute
                // treats as failure.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            // null signals success to onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            wakeLock.release();
            progres.dismiss();

            // A non-null result means the download failed, so only the error toast is shown and no
            // viewer is opened.
            if (result != null) {
                if (Application.isEnglish()) {
                    MainActivity.Toast(context, "Error downloading the story!");
                } else {
                    MainActivity.Toast(context, "خطا در دانلود استوری !");
                }
            } else {
                if (Application.isEnglish()) {
                    MainActivity.Toast(context, "Media download successfully");
                } else {
                    MainActivity.Toast(context, "دانلود مدیا با موفقیت انجام شد");
                }

                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(Application.getDownloadDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name_english) + "/Story/" + getname(url))), "video/*");
                startActivity(intent);
                try {
                    // Announces the file to the media scanner by broadcast, then scans the same
                    // path again through MediaScanHelper.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(Application.getDownloadDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name_english) + "/Story/" + getname(url)))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MediaScanHelper.scanFile(new File(Application.getDownloadDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name_english) + "/Story/" + getname(url)));

            }
        }

        /**
         * After cancel(), this runs instead of onPostExecute, so the dialog is not dismissed here.
         */
        @Override
        protected void onCancelled() {
            wakeLock.release();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // progress[0] is a percentage from 0 to 100, matching the dialog's maximum of 100.
            progres.setProgress(progress[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A partial wake lock keeps the CPU running while the screen may turn off; its tag is
            // the class name.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
            progres.show();
        }
    }

    /**
     * Each click builds a new DownloadTask, because an AsyncTask instance can be executed only
     * once.
     */
    class DownloadClickListener implements View.OnClickListener {
        public DownloadClickListener(HashMap item) {
            this.item = item;
        }

        HashMap item;
        @Override
        public void onClick(View v) {

            DownloadTask downloadTask = new DownloadTask(Story.this);

            if (Application.isEnglish()) {
                // Determinate progress up to 100 and not cancelable, so the negative button is the
                // only way to stop it; both language branches attach a callback with the same
                // behaviour.
                progres = new MaterialDialog.Builder(Story.this).content("Downloading Story ...").progress(false, 100).negativeText("Cancel").cancelable(false)
                        .callback(new DeleteVideoOnCancel(this, downloadTask)).show();
            }else {
                progres = new MaterialDialog.Builder(Story.this).content("درحال دانلود استوری ...").progress(false, 100).negativeText("انصراف").cancelable(false)
                        .callback(new DeleteVideoOnCancelFa(this, downloadTask)).show();
            }

            // The item's "Video" value becomes the URL passed to doInBackground as sUrl[0].
            downloadTask.execute(item.get("Video").toString());

        }
    }

    // Cancels the running download and removes the partially written video.
    private class DeleteVideoOnCancel extends MaterialDialog.ButtonCallback {
        final DownloadClickListener listener;
        final Story.DownloadTask downloadTask;

        DeleteVideoOnCancel(DownloadClickListener listener, Story.DownloadTask downloadTask) {
            this.listener = listener;
            this.downloadTask = downloadTask;
        }

        @Override
        public void onNegative(MaterialDialog dialog) {

            super.onNegative(dialog);

            // cancel(true) also interrupts the worker thread; the loop's isCancelled check then
            // stops it at the next chunk.
            downloadTask.cancel(true);

            try {
                File dir = Application.getDownloadDirectory();
                // Rebuilds the path from the same "Video" URL through getname, matching the file
                // the task writes.
                File file = new File(dir.getAbsolutePath()+"/"+getResources().getString(R.string.app_name_english)+"/Story/"+getname(listener.item.get("Video").toString()));
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same cancel-and-delete behaviour as DeleteVideoOnCancel, attached to the non-English dialog.
     */
    private class DeleteVideoOnCancelFa extends MaterialDialog.ButtonCallback {
        final DownloadClickListener listener;
        final Story.DownloadTask downloadTask;

        DeleteVideoOnCancelFa(DownloadClickListener listener, Story.DownloadTask downloadTask) {
            this.listener = listener;
            this.downloadTask = downloadTask;
        }

        @Override
        public void onNegative(MaterialDialog dialog) {

            super.onNegative(dialog);

            downloadTask.cancel(true);

            try {
                File dir = Application.getDownloadDirectory();
                File file = new File(dir.getAbsolutePath()+"/"+getResources().getString(R.string.app_name_english)+"/Story/"+getname(listener.item.get("Video").toString()));
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final String getname(String url){
        String[] parts=url.split("/");
        String mainname = parts[parts.length-1];
        mainname = mainname.replace("%20", " ");
        return mainname;
    }

    private String getnameImage(String url){
        String withoutQuery = url.split("\\?")[0];
        String[] parts=withoutQuery.split("/");
        String mainname = parts[parts.length-1];
        mainname = mainname.replace("%20", " ");
        return mainname;
    }

    /**
     * Binds each position of Frag_Main_Home.hash_story to a row showing the full-HD image and a
     * save button whose action depends on "Model".
     */
    class Adapter_Story extends RecyclerView.Adapter<Adapter_Story.contentViewHolder> {
        Context context;
        public Adapter_Story(Context context) {
            this.context = context;
        }
        @Override
        public void onBindViewHolder(final contentViewHolder holder, final int position) {

            // The position indexes hash_story while getItemCount uses items_story, so the two must
            // hold the same number of entries.
            final HashMap item = Frag_Main_Home.hash_story.get(position);

            if (Application.isEnglish()) {
                holder.fullscreenimage_save_txt.setText("Save");
            } else {
                holder.fullscreenimage_save_txt.setText("ذخیره سازی");
            }

            try {
                // A missing "UrlFullHD" or a load error throws here and is caught, leaving the
                // image empty.
                Picasso.get().load(item.get("UrlFullHD").toString()).into(holder.row_story_img);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A value other than "1" or "2" sets neither visibility nor listener, so a recycled
            // holder keeps those from its previous binding.
            if (item.get("Model").toString().equals("1")){
                holder.row_story_video.setVisibility(View.GONE);
                holder.fullscreenimage_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Captures what the ImageView shows right now; if nothing is drawn, the
                        // bitmap can be null and compress then throws into the catch, which shows
                        // the error toast.
                        holder.row_story_img.buildDrawingCache();
                        Bitmap bitmap = holder.row_story_img.getDrawingCache();


                        OutputStream fOut = null;

                        File file;
                        try {

                            File dirs = Application.getDownloadDirectory();
                            File root = new File(dirs.getAbsolutePath() + "/"+getResources().getString(R.string.app_name_english)+"/Story/");
                            if (!root.exists()) {
                                root.mkdirs();
                            }

                            // Named from "UrlFullHD" through getnameImage, so saving the same
                            // story again overwrites the file.
                            file = new File(root, getnameImage(item.get("UrlFullHD").toString()));
                            Uri imgUri = Uri.fromFile(file);
                            fOut = new FileOutputStream(file);
                            // Writes the displayed bitmap as JPEG at quality 100 before the scan
                            // and the toast.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                            fOut.flush();

                            // Same path as file, passed to the media scanner so the image shows up
                            // in galleries.
                            File saveimg = new File(root, getnameImage(item.get("UrlFullHD").toString()));
                            MediaScanHelper.scanFile(saveimg);

                            if (Application.isEnglish()) {
                                MainActivity.Toast(Story.this, "Full HD image was saved");
                            } else {
                                MainActivity.Toast(Story.this, "تصویر با کیفیت Full HD ذخیره شد");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (Application.isEnglish()) {
                                MainActivity.Toast(Story.this, "Error to Save !");
                            } else {
                                MainActivity.Toast(Story.this, "خطا در ذخیره سازی");
                            }
                        }

                        try {
                            // Closes the stream opened in the block above, also after a failed
                            // write.
                            fOut.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else if (item.get("Model").toString().equals("2")) {
                // Video rows show the video badge and download the "Video" URL on click.
                holder.row_story_video.setVisibility(View.VISIBLE);
                holder.fullscreenimage_save.setOnClickListener(new DownloadClickListener(item));
            }
        }

        @Override
        public contentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for its layout params but not attached; RecyclerView
            // attaches it.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_story, parent, false);
            return new contentViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // The row count comes from items_story, not from hash_story.
            return Frag_Main_Home.items_story.length;
        }

        /**
         * Caches the row's view lookups so binding does not search the layout again.
         */
        public class contentViewHolder extends RecyclerView.ViewHolder{
            ImageView row_story_img, row_story_video;
            RelativeLayout fullscreenimage_save;
            TextView fullscreenimage_save_txt;
            public contentViewHolder(View itemView) {
                super(itemView);

                fullscreenimage_save_txt = itemView.findViewById(R.id.fullscreenimage_save_txt);
                row_story_img = itemView.findViewById(R.id.row_story_img);
                row_story_video = itemView.findViewById(R.id.row_story_video);
                fullscreenimage_save = itemView.findViewById(R.id.fullscreenimage_save);
            }
        }
    }
}

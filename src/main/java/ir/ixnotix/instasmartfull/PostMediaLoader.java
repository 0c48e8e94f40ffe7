/*
 * Fetches one post through InstagramAPI from a given link and shows its image and caption in a
 * dialog, with a download button for videos. The constructor builds a loading dialog and calls
 * checkPermissionsAndLoad, which either asks for storage permissions or runs loadMedia. loadMedia
 * queries on a new thread and parses the reply on the UI thread. A carousel post with no slide
 * chosen stops there and opens showSlideInputDialog; its Continue button stores slideIndex and
 * runs checkPermissionsAndLoad again. The dialog fields are shared with the Download classes,
 * which dismiss downloadDialog from their callbacks.
 */
package ir.ixnotix.instasmartfull;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import io.nivad.iab.Instagram.InstagramAPI;
import io.nivad.iab.Instagram.ResAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostMediaLoader {

    Activity activity;
    String mediaUrl;
    /**
     * Replaced on each showMediaDialog call; the view fields below point into the latest one.
     */
    MaterialDialog mediaDialog;
    MaterialDialog loadingDialog;
    /**
     * Set by DownloadClickListener when a download starts and dismissed by the download runnables
     * and the cancel action. It stays null until the first download click.
     */
    MaterialDialog downloadDialog;
    MaterialDialog inputDialog;
    TextView mediaText;
    ImageView mediaImage;
    ImageView videoIcon;
    EditText inputText;
    CardView okCard;
    TextView okTitle;
    Button downloadButton;
    Button copyButton;

    // Zero-based carousel slide chosen by the user; -1 until one is entered
    int slideIndex = -1;

    /**
     * Creating an instance starts loading at once. The loading dialog is only built here;
     * loadMedia shows it later.
     */
    public PostMediaLoader(Activity activity, String mediaUrl) {
        this.activity = activity;
        this.mediaUrl = mediaUrl;

        if (Application.isEnglish()) {
            loadingDialog = new MaterialDialog.Builder(activity)
                    .content("Please Wait ...")
                    .progress(true, 0)
                    .cancelable(false)
                    .build();
        }else {
            loadingDialog = new MaterialDialog.Builder(activity)
                    .content("لطفا صبر کنید ...")
                    .progress(true, 0)
                    .cancelable(false)
                    .build();
        }

        // The loading dialog must already exist at this call, since loadMedia calls show on it.
        checkPermissionsAndLoad();
    }

    /**
     * Shows the post dialog with the thumbnail and caption. isVideo is the string "true" or
     * "false" set by loadMedia. For a video, the download button fetches fileUrl; otherwise the
     * button opens imageUrl in full screen.
     */
    private void showMediaDialog(final String imageUrl, String text, String isVideo, final String fileUrl){
        mediaDialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.alert_detail_media, true)
                .show();

        mediaImage = mediaDialog.findViewById(R.id.alert_detail_media_img);
        videoIcon = mediaDialog.findViewById(R.id.alert_detail_media_is_video);
        mediaText = mediaDialog.findViewById(R.id.alert_detail_media_text);
        copyButton = mediaDialog.findViewById(R.id.alert_detail_media_copy);
        downloadButton = mediaDialog.findViewById(R.id.alert_detail_media_dl);

        if (Application.isEnglish()){
            // Swaps the Persian no-caption placeholder set in loadMedia for an English one; a real
            // caption is kept as is.
            if (text.contains("این پست بدون متن می باشد.")){
                text = "Empty Text";
            }
            copyButton.setText("Copy Text");
            downloadButton.setText("Download");
        }else {
            copyButton.setText("کپی کردن متن");
            downloadButton.setText("دانلود مدیا");
        }

        // Captured after the swap, so the copy button copies the text the user sees.
        final String copyText = text;

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.Copy(copyText);
            }
        });

        mediaText.setText(text);

        // Image load failures are only printed, and the dialog still opens with its text and
        // buttons.
        try {
            Picasso.get().load(imageUrl).into(mediaImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A video gets a download of its video url through DownloadClickListener. An image post
        // has no file url, so its button instead opens the thumbnail url in FullScreenImage under
        // the "Img" extra.
        if (isVideo.equals("true")){
            videoIcon.setVisibility(View.VISIBLE);
            downloadButton.setOnClickListener(new DownloadClickListener(this, fileUrl));
        }else {
            videoIcon.setVisibility(View.GONE);

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, FullScreenImage.class);
                    intent.putExtra("Img", imageUrl);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.fade_in,
                            R.anim.fade_out);
                }
            });
        }
    }

    /**
     * Asks for a one-based slide number. Continue turns it into slideIndex and restarts the
     * permission check and the load. An empty field keeps the dialog open and only shows a hint or
     * a toast.
     */
    public void showSlideInputDialog(){
        String ok;

        if (Application.isEnglish()){
            ok = "Continue";
        }else {
            ok = "ادامه";
        }

        inputDialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.alert_input_text, false)
                .show();

        inputText = inputDialog.findViewById(R.id.alert_input_text_text);
        okCard = inputDialog.findViewById(R.id.alert_show_text_ok);
        okTitle = inputDialog.findViewById(R.id.vip_ok_title);

        okTitle.setText(ok);

        okCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty field is caught here. English mode resets the hint, and
                // Persian mode shows a toast.
                if (inputText.getText().toString().equals("")){
                    if (Application.isEnglish()){
                        inputText.setHint("Please Insert Number Slide");
                    }else {
                        MainActivity.Toast(activity,
                                "وارد کردن شماره اسلایدر الزامیست");
                    }
                }else {
                    // User numbers are one-based, so entering 3 gives slideIndex 2. Entering 0
                    // gives -1, which makes a carousel post ask for a slide again.
                    slideIndex = (Integer.parseInt(inputText.getText().toString()) - 1);
                    inputDialog.dismiss();
                    checkPermissionsAndLoad();
                }
            }
        });

        // The numeric input type limits the keyboard to digits for the parseInt above.
        inputText.setInputType(InputType.TYPE_CLASS_NUMBER);

        if (Application.isEnglish()) {
            inputText.setHint("Please Insert Number Slide");
        }else {
            inputText.setHint("عدد اسلاید مد نظر را وارد کنید");
        }
    }

    /**
     * On API 23 and up, loading runs only when both storage permissions are granted. Otherwise the
     * method requests both under request code 1 and returns without loading.
     */
    public void checkPermissionsAndLoad(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                // R and W permission
                loadMedia();
            }
        } else {
            // Pre-Marshmallow
            loadMedia();
        }
    }

    /**
     * Shows the loading dialog, then runs the API query off the UI thread. Each callback moves
     * back to the UI thread before it touches dialogs or toasts.
     */
    public void loadMedia(){
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The link is passed on unchanged. The outcome arrives through one of the four
                // ResAPI callbacks, not through a return value.
                InstagramAPI.getInstagramAPi().mediaSearchFull(activity, mediaUrl, new ResAPI() {
                    @Override
                    public void Successful(final String json) {
                        // Parsing goes on only when checkLoginExpired returns true for this reply;
                        // otherwise this callback does nothing more.
                        if (Application.checkLoginExpired(activity, json)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Only the first entry of items is used. A missing or
                                        // empty array throws and ends in the outer catch with a
                                        // wrong-link toast.
                                        JSONArray itemsArray = new JSONObject(json).getJSONArray("items");
                                        JSONObject item = itemsArray.getJSONObject(0);

                                        JSONObject data = null;

                                        // Carousel posts need a slide number before they can be shown
                                        if (item.getInt("media_type") == 8){
                                            // Returns early and lets the slide dialog trigger the
                                            // reload. slideIndex is reset only when the chosen
                                            // slide does not exist, so later loads reuse a valid one.
                                            if (slideIndex == -1){
                                                loadingDialog.dismiss();
                                                showSlideInputDialog();
                                                return;
                                            }
                                        }

                                        // Any item with carousel_media uses the chosen slide. An
                                        // out-of-range index throws JSONException, which is
                                        // reported with a toast here; the load then ends and the
                                        // next one asks for a slide again.
                                        if (item.has("carousel_media")){
                                            try {
                                                data = item.getJSONArray("carousel_media").getJSONObject(slideIndex);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                MainActivity.Toast(activity,
                                                        "اسلاید مد نظر وجود ندارد !");
                                                slideIndex = -1;
                                                loadingDialog.dismiss();
                                                return;
                                            }
                                        }else {
                                            data = item;
                                        }

                                        String imageUrl = "";
                                        String fileUrl = "";
                                        String isVideo = "";
                                        String text = "";

                                        // The first image_versions2 candidate is required for both
                                        // images and videos; without it the outer catch reports a
                                        // wrong link.
                                        imageUrl = data.getJSONObject("image_versions2").
                                                getJSONArray("candidates").getJSONObject(0).getString("url");

                                        // When video_versions is absent, fileUrl stays empty, and
                                        // the post is treated as an image below.
                                        try {
                                            fileUrl = data.getJSONArray("video_versions")
                                                    .getJSONObject(0).getString("url");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // The caption is read from the top item even when a
                                        // carousel slide is shown. A missing caption leaves text
                                        // empty, so the placeholder below is used.
                                        try {
                                            text = item.getJSONObject("caption").getString("text");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        if (text.isEmpty()) {
                                            text = "این پست بدون متن می باشد.";
                                        }

                                        // isVideo travels as a string to showMediaDialog, which
                                        // compares it to "true".
                                        isVideo = "false";
                                        if (!fileUrl.equals(""))
                                            isVideo = "true";

                                        showMediaDialog(imageUrl, text, isVideo, fileUrl);

                                        loadingDialog.dismiss();

                                    } catch (Exception e) {
                                        // A parse failure, such as a missing key or a wrong JSON
                                        // type, ends here. The loading dialog is dismissed and a
                                        // wrong-link or private-page toast is shown.
                                        e.printStackTrace();
                                        loadingDialog.dismiss();
                                        if (Application.isEnglish()){
                                            MainActivity.Toast(activity,
                                                    "Wrong Link Or Page Is Private !");
                                        }else {
                                            MainActivity.Toast(activity,
                                                    "چنین پستی وجود ندارد ویا پیج مورد نظر قفل میباشد !");
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void Fail(String Message) {
                        Log.i("asdqwgasd", Message);
                        // The message goes through checkLoginExpired, as in Successful. Exception
                        // and Error below skip that check and always dismiss and toast.
                        if (Application.checkLoginExpired(activity, Message)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(activity,
                                                "There is no such post !");
                                    } else {
                                        MainActivity.Toast(activity,
                                                "این پست وجود ندارد یا لینک اشتباهی را وارد نمودید، لطفاً در وارد نمودن لینک دفت نمائید.");
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void Exception() {
                        Log.i("asdqwgasd", "nst");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                if (Application.isEnglish()) {
                                    MainActivity.Toast(activity,
                                            "There is no such post !");
                                } else {
                                    MainActivity.Toast(activity,
                                            "این پست وجود ندارد یا لینک اشتباهی را وارد نمودید، لطفاً در وارد نمودن لینک دفت نمائید.");
                                }
                            }
                        });
                    }

                    @Override
                    public void Error() {
                        Log.i("asdqwgasd", "nst 2");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                if (Application.isEnglish()) {
                                    MainActivity.Toast(activity,
                                            "There is no such post !");
                                } else {
                                    MainActivity.Toast(activity,
                                            "این پست وجود ندارد یا لینک اشتباهی را وارد نمودید، لطفاً در وارد نمودن لینک دفت نمائید.");
                                }
                            }
                        });
                    }
                });
            }
        }).start();

    }

    // Last path segment of the url, skipping a trailing query-only segment
    public static String getPathSegment(String url){
        // Example: for p/ABC/?x=1 the last piece is ?x=1, so ABC before it is used. For p/ABC?x=1
        // the piece ABC?x=1 is cut at the question mark to ABC.
        String[] strings = url.split("/");
        String lastPart = strings[strings.length - 1];
        if (lastPart.startsWith("?")){
            lastPart = strings[strings.length - 2];
        }
        if (lastPart.contains("?")){
            lastPart = lastPart.replace("?", ",");
            lastPart = lastPart.split(",")[0];
        }
        return lastPart;
    }

    // File name from the url path, without the query string
    public static String getFileName(String url) {
        // Replacing ? with Ç lets split, which takes a regex, cut at the query without escaping,
        // and everything after the first ? is dropped. Example: a/b/my%20clip.mp4?x=1 gives my
        // clip.mp4, and only %20 is decoded. Download, cancel and failure all build the file from
        // this name.
        url = url.replace("?", "Ç");
        String[] strings;
        if (url.contains("Ç"))
            strings = url.split("Ç")[0].split("/");
        else
            strings = url.split("/");
        String lastPart = strings[strings.length - 1];
        return lastPart.replace("%20", " ");
    }
}

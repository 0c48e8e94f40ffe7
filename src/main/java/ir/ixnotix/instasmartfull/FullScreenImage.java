/*
 * Shows one image full screen from the address passed in the "Img" intent extra and lets the user
 * save it. Picasso loads the address into a TouchImageView. The Save button renders that view's
 * drawing cache to a JPEG in a folder named by the app_name_english string under
 * Application.getDownloadDirectory(). The file is named from the last path segment of the address
 * and passed to MediaScanHelper.scanFile, and a toast reports the saved path or an error.
 */
package ir.ixnotix.instasmartfull;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import media.MediaScanHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FullScreenImage extends AppCompatActivity {

    TouchImageView full_image;
    TextView fullscreenimage_save;
    String addres_img;

    @Override
    public void onBackPressed() {
        // Closes with the back_in/back_out transition in place of the default one.
        finish();
        overridePendingTransition(R.anim.back_in, R.anim.back_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, which is why the
        // title and fullscreen settings come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_fullscreenimage);

        full_image = findViewById(R.id.full_image);
        fullscreenimage_save = findViewById(R.id.fullscreenimage_save);

        // getExtras() is used directly, so the starting intent must carry extras. The Img value
        // serves both as the Picasso address and as the source of the saved file name.
        addres_img = getIntent().getExtras().getString("Img");
        Log.i("tasviiiiir", addres_img);

        if (Application.isEnglish()) {
            fullscreenimage_save.setText("Save");
        } else {
            fullscreenimage_save.setText("ذخیره سازی");
        }

        MainActivity.CreateFolderBase(this);
        try {
            // Picasso loads asynchronously, so the image reaches the view after onCreate returns.
            Picasso.get().load(addres_img).into(full_image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fullscreenimage_save.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {

                                                        OutputStream fOut = null;
                                                        // The saved bytes come from the view as drawn, so
                                                        // the file holds the image at the view's rendered
                                                        // size rather than the downloaded original.
                                                        full_image.buildDrawingCache();
                                                        Bitmap bmap = full_image.getDrawingCache();
                                                        try {
                                                            File root = Application.getDownloadDirectory();
                                                            File myDir = new File(root.getAbsolutePath() + "/" + getResources().getString(R.string.app_name_english) + "/");

                                                            if (!myDir.exists()) {
                                                                // mkdirs also creates any missing parent folders.
                                                                myDir.mkdirs();
                                                            }

                                                            // FileOutputStream truncates an existing file, so
                                                            // saving the same address twice overwrites the
                                                            // earlier copy.
                                                            File file = new File(myDir, getnameImage(addres_img));
                                                            Uri.fromFile(file);
                                                            fOut = new FileOutputStream(file);
                                                            // JPEG quality 100 is the maximum. The bytes are
                                                            // written before the scan and the toast.
                                                            bmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                                            fOut.flush();
                                                            MediaScanHelper.scanFile(new File(myDir, getnameImage(addres_img)));
                                                            if (Application.isEnglish()) {
                                                                MainActivity.Toast(FullScreenImage.this, "Media download successfully in folder : " + file.getAbsolutePath());
                                                            } else {
                                                                MainActivity.Toast(FullScreenImage.this, "دانلود مدیا با موفقیت انجام و در آدرس " + file.getAbsolutePath() + " ذخیره شد");
                                                            }


                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            if (Application.isEnglish()) {
                                                                MainActivity.Toast(FullScreenImage.this, "Error To Save !");
                                                            } else {
                                                                MainActivity.Toast(FullScreenImage.this, "خطا در ذخیره سازی");
                                                            }
                                                        }


                                                        try {
                                                            // Closed here also after a failed write. If opening
                                                            // the file failed above, fOut is still null and this
                                                            // block only logs.
                                                            fOut.close();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                    }
                                                }
        );
    }

    /**
     * Returns the last path segment of url, without its query and with %20 turned into spaces.
     * Example: "img/a/pic%201.jpg?s=2" becomes "img/a/pic%201.jpg", then "pic%201.jpg", then "pic
     * 1.jpg". A url ending in "/" gives the segment before it, because split drops trailing empty
     * strings.
     */
    private String getnameImage(String url) {

        String[] parts;

        // The query string is cut by swapping '?' for a marker character and splitting on it. A
        // marker already in the url also cuts there.
        url = url.replace("?", "Ç");

        if (url.contains("Ç")) {
            parts = url.split("Ç")[0].split("/");

        } else {
            parts = url.split("/");

        }

        return parts[parts.length - 1].replace("%20", " ");

    }

}

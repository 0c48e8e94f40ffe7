/*
 * Builds the screen for ordering likes on one post. A seek bar sets the quantity from 50 to 10000,
 * at two shared coins per like, and a preview area shows the chosen post. The post can come from
 * the user's own profile, another account's profile, or a pasted link, which is looked up on a
 * background thread. The selection lives in public static fields that the static methods here read
 * and write, and ReloadPic redraws the preview from them. The order button checks the account and
 * balance before passing the selection and quantity to Frag_Main_Sefaresh.add_sefaresh.
 */
package ir.ixnotix.instasmartfull.Main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import io.nivad.iab.Databases.FuncDatabases;
import io.nivad.iab.Instagram.InstagramAPI;
import io.nivad.iab.Instagram.ResAPI;

import ir.ixnotix.instasmartfull.Application;
import ir.ixnotix.instasmartfull.MainActivity;
import ir.ixnotix.instasmartfull.PostMediaLoader;
import ir.ixnotix.instasmartfull.Profile.Profile;
import ir.ixnotix.instasmartfull.R;
import ir.ixnotix.instasmartfull.signseekbar.SignSeekBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Widgets are held in static fields so the static methods ReloadPic, UpdateCoin and
 * getMediaByCodeOrder can reach them, which means those methods depend on onCreateView having run
 * first.
 */
public class Frag_Main_Sefaresh_Frag2 extends Fragment {

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public Frag_Main_Sefaresh_Frag2() {
    }

    View rootView;
    Context context;

    /**
     * Its progress is the number of likes ordered, and the coin cost shown and checked elsewhere
     * is always progress times two.
     */
    public static SignSeekBar alert_set_sefaresh_number_set;
    LinearLayout alert_set_sefaresh_number_add;
    public static TextView alert_set_sefaresh_number_show;
    public static TextView alert_set_sefaresh_number_coin;
    /**
     * Shows the user's shared coin balance, written by UpdateCoin from the last stored user.
     */
    public static TextView alert_set_sefaresh_number_your_other;
    ImageView manfi, plus;
    public static TextView txt_min, txt_max;
    public static TextView alert_set_sefaresh_number_add_txt;

    //Select with user
    TextView alert_select_who_1, alert_select_who_2, alert_select_who_3;
    MaterialDialog alert_select_who;

    EditText alert_input_text_text;
    CardView alert_show_text_ok;
    TextView vip_ok_title;
    MaterialDialog alert_input_text;
    /**
     * select_pic is visible only while nothing is selected, and remove_pic only while a post is
     * selected; ReloadPic and the remove listener switch them together.
     */
    public static TextView select_pic;
    public static RoundedImageView pic;
    public static ImageView remove_pic;

    /**
     * The current post selection. link_post holds the preview image URL and also acts as the flag
     * ReloadPic tests: empty means no post is chosen. In this class the four get_ fields are only
     * ever cleared, then passed into the order unchanged.
     */
    public static String get_id = "", get_username = "", get_name = "", get_pic = "", id_post = "", code_post = "", link_post = "", text_post = "";
    /**
     * Like count of the post when it was selected, kept as a string and sent as the order's
     * starting counter; it is "0" after a reset or when the count could not be read.
     */
    public static String start_counter_cheched = "";



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.frag_main_sefaresh_frag2, container, false);
        context = rootView.getContext();

        alert_set_sefaresh_number_set = rootView.findViewById(R.id.alert_set_sefaresh_number_set);
        alert_set_sefaresh_number_add = rootView.findViewById(R.id.alert_set_sefaresh_number_add);
        alert_set_sefaresh_number_show = rootView.findViewById(R.id.alert_set_sefaresh_number_show);
        alert_set_sefaresh_number_coin = rootView.findViewById(R.id.alert_set_sefaresh_number_coin);
        alert_set_sefaresh_number_your_other = rootView.findViewById(R.id.alert_set_sefaresh_number_your_other);
        alert_set_sefaresh_number_add_txt = rootView.findViewById(R.id.alert_set_sefaresh_number_add_txt);
        txt_min = rootView.findViewById(R.id.txt_min);
        txt_max = rootView.findViewById(R.id.txt_max);
        select_pic = rootView.findViewById(R.id.select_pic);
        remove_pic = rootView.findViewById(R.id.remove_pic);
        pic = rootView.findViewById(R.id.pic);
        TextView title1 = rootView.findViewById(R.id.title1);
        TextView title2 = rootView.findViewById(R.id.title2);
        TextView title3 = rootView.findViewById(R.id.title3);

        // Labels are set in code for each language, so the layout's own texts are replaced in both
        // branches.
        if(Application.isEnglish()){
            title1.setText(" Likes");
            title2.setText(" Coins");
            title3.setText("Your other coin: ");

            alert_set_sefaresh_number_add_txt.setText("Set Order");
            select_pic.setText("Select post");
        }else{
            title1.setText("لایک ");
            title2.setText("سکه ");
            title3.setText(" سکه مشترک دارید");

            alert_set_sefaresh_number_add_txt.setText("ثبت سفارش");
            select_pic.setText("انتخاب پست");
        }


        plus = rootView.findViewById(R.id.plus);
        manfi = rootView.findViewById(R.id.manfi);

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps up by 10 but clamps to the maximum: from 9990 it goes to 10000, and from
                // 9995 the else branch also sets 10000 instead of 10005.
                if(alert_set_sefaresh_number_set.getProgress() <= 9990) {
                    alert_set_sefaresh_number_set.setProgress(alert_set_sefaresh_number_set.getProgress() + 10);
                }else{
                    alert_set_sefaresh_number_set.setProgress(10000);
                }
            }
        });

        manfi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down by 10 with a floor at the minimum: 60 becomes 50, and 55 falls to the
                // else branch and becomes 50 rather than 45.
                if(alert_set_sefaresh_number_set.getProgress() >= 60) {
                    alert_set_sefaresh_number_set.setProgress(alert_set_sefaresh_number_set.getProgress() - 10);
                }else {
                    alert_set_sefaresh_number_set.setProgress(50);
                }
            }
        });

        remove_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the selection the same way ReloadPic does for an empty link; the start
                // counter becomes "0" rather than empty.
                get_id = "";
                get_username = "";
                get_name = "";
                get_pic = "";
                id_post = "";
                code_post = "";
                link_post = "";
                text_post = "";
                start_counter_cheched = "0";

                select_pic.setVisibility(View.VISIBLE);
                remove_pic.setVisibility(View.GONE);

                // Picasso failures are caught so that a bad load cannot break the click handler.
                try {
                    Picasso.get().load(R.drawable.ic_sefaresh_empty).into(pic);
                }catch (Exception e){ e.printStackTrace(); }
            }
        });

        select_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertSelectWho();
            }
        });
        alert_set_sefaresh_number_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Checks run in a fixed order: profile picture, at least 3 posts, enough shared
               // coins, then a selected post. The first check that fails shows its toast and
               // stops. The stored post and coin values must be numeric strings because they go
               // through Integer.parseInt.
               if(Application.hasProfilePicture){
                   if(Integer.parseInt(FuncDatabases.GetLastUser().getPOSTS()) >= 3){
                       // Cost is twice the like count, so ordering 500 likes needs a balance of at
                       // least 1000 shared coins.
                       if(Integer.parseInt(FuncDatabases.GetLastUser().getCOIN_OTHER()) >= (alert_set_sefaresh_number_set.getProgress() * 2)){
                           // Both the post id and the image link must be set, which only happens
                           // after a successful lookup in getMediaByCodeOrder.
                           if(!id_post.equals("") && !link_post.equals("")) {
                               // The quantity is sent as the seek bar progress in text form, and
                               // the final argument is the fixed value "1".
                               Frag_Main_Sefaresh.add_sefaresh(FuncDatabases.GetLastUser().getUSERID(), get_id, get_username, get_name, get_pic, id_post, code_post, link_post, text_post, String.valueOf(alert_set_sefaresh_number_set.getProgress()), start_counter_cheched, "1");
                           }else{
                               if(Application.isEnglish()) {
                                   MainActivity.Toast(MainActivity.activity, "Please select the post you want");
                               }else{
                                   MainActivity.Toast(MainActivity.activity, "لطفاً پست مورد نظر خود را انتخاب کنید");
                               }
                           }
                       }else{
                           if(Application.isEnglish()) {
                               MainActivity.Toast(MainActivity.activity, "Unfortunately, you do not have enough coins to register this order!");
                           }else{
                               MainActivity.Toast(MainActivity.activity, "متأسفانه ، شما برای ثبت این سفارش سکه کافی ندارید!");
                           }
                       }
                   }else{
                       if(Application.isEnglish()) {
                           MainActivity.Toast(MainActivity.activity, "To register an order, you must have at least 10 3 posts");
                       }else{
                           MainActivity.Toast(MainActivity.activity, "جهت ثبت سفارش میبایست دارای حداقل 3 پست باشید");
                       }
                   }
               }else{
                   if(Application.isEnglish()) {
                       MainActivity.Toast(MainActivity.activity, "To add an order, you must enter a profile picture for your account");
                   }else{
                       MainActivity.Toast(MainActivity.activity, "جهت ثبت سفارش میبایست عکس پروفایل برای حساب خود قرار دهید");
                   }
               }
            }
        });

        // These labels must match the min and max given to the builder below.
        txt_min.setText("50");
        txt_max.setText("10K");


        // The range is 50 to 10000 and starts at 50, split into 8 sections; the plus and minus
        // clamps above rely on these same bounds.
        alert_set_sefaresh_number_set.getConfigBuilder()
                .min(50)
                .max(10000)
                .progress(50)
                .trackColor(ContextCompat.getColor(MainActivity.activity, R.color.Navy))
                .secondTrackColor(ContextCompat.getColor(MainActivity.activity, R.color.Purple))
                .sectionCount(8)
                .build();

        // Initial texts are set by hand to match the starting progress of 50 (cost 100), because
        // the listener only fires when progress changes.
        alert_set_sefaresh_number_show.setText("50");
        alert_set_sefaresh_number_coin.setText("100");
        // Keeps the count and cost texts in step with the bar on every change: progress 1250 shows
        // 1250 and a cost of 2500.
        alert_set_sefaresh_number_set.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
                alert_set_sefaresh_number_show.setText(progress + "");
                alert_set_sefaresh_number_coin.setText((progress * 2) + "");
            }
            @Override
            public void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) { }
            @Override
            public void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat) { }
        });


        // Both calls use views found above, so they must stay after the findViewById block.
        UpdateCoin();
        ReloadPic();

        return rootView;
    }

    /**
     * Shows a dialog with three sources for the post. The first opens the profile screen for the
     * stored user with Who "Me" and Page 2. The second and third close the dialog and open the
     * input dialog as type 2 (username) or type 3 (link). Because onResume calls ReloadPic,
     * whatever the static fields hold when this fragment returns is redrawn.
     */
    private void AlertSelectWho(){
        alert_select_who = new MaterialDialog.Builder(MainActivity.activity).customView(R.layout.alert_select_who,false).show();
        alert_select_who_1 = alert_select_who.findViewById(R.id.alert_select_who_1);
        alert_select_who_2 = alert_select_who.findViewById(R.id.alert_select_who_2);
        alert_select_who_3 = alert_select_who.findViewById(R.id.alert_select_who_3);

        alert_select_who_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profile = new Intent(MainActivity.activity, Profile.class);
                profile.putExtra("Username",FuncDatabases.GetLastUser().getUSERNAME());
                profile.putExtra("Who","Me");
                profile.putExtra("Page", 2);
                startActivity(profile);
                MainActivity.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                alert_select_who.dismiss();
            }
        });

        alert_select_who_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_select_who.dismiss();
                Alert_Search_User(2);
            }
        });

        alert_select_who_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_select_who.dismiss();
                Alert_Search_User(3);
            }
        });

        // Only English replaces the option texts; otherwise the layout's own texts stay.
        if(Application.isEnglish()){
            alert_select_who_1.setText("From your account");
            alert_select_who_2.setText("From other accounts");
            alert_select_who_3.setText("From Link Post");
        }
    }

    /**
     * type 2 asks for a username and opens that account's profile; any other value, 3 as called
     * here, treats the input as a post link.
     */
    private void Alert_Search_User(final int type){
        final String title = Application.isEnglish() ? "Search":"جستجو";


        alert_input_text = new MaterialDialog.Builder(MainActivity.activity).customView(R.layout.alert_input_text,false).show();
        alert_input_text_text = alert_input_text.findViewById(R.id.alert_input_text_text);
        alert_show_text_ok = alert_input_text.findViewById(R.id.alert_show_text_ok);
        vip_ok_title = alert_input_text.findViewById(R.id.vip_ok_title);

        vip_ok_title.setText(title);

        alert_show_text_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows a toast for the type and leaves the dialog open; non-empty
                // input acts and then dismisses the dialog.
                if(!alert_input_text_text.getText().toString().equals("")){

                 if(type == 2) {
                     Intent profile = new Intent(MainActivity.activity, Profile.class);
                     // All spaces are stripped, so "some user" is looked up as "someuser".
                     profile.putExtra("Username", alert_input_text_text.getText().toString().replace(" ", ""));
                     profile.putExtra("Who", "He");
                     profile.putExtra("Page", 2);
                     startActivity(profile);
                     MainActivity.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                 }else{
                     try {
                         // Only the link's path segment is passed on as the media code. Any
                         // exception while extracting it is caught, and the dialog is still
                         // dismissed below.
                         getMediaByCodeOrder(PostMediaLoader.getPathSegment(alert_input_text_text.getText().toString()));
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                 }

                    alert_input_text.dismiss();
                }else{

                    if(type == 2) {
                        if (Application.isEnglish()) {
                            MainActivity.Toast(MainActivity.activity, "Please Enter Username");
                        } else {
                            MainActivity.Toast(MainActivity.activity, "وارد کردن نام کاربری کاربر الزامیست !");
                        }
                    }else{
                        if (Application.isEnglish()) {
                            MainActivity.Toast(MainActivity.activity, "Please Enter Link");
                        } else {
                            MainActivity.Toast(MainActivity.activity, "وارد کردن لینک پست الزامیست !");
                        }
                    }

                }
            }
        });

        if(type == 2) {
            if (Application.isEnglish()) {
                alert_input_text_text.setHint("Input Username");
            } else {
                alert_input_text_text.setHint("نام کاربری را وارد کنید");
            }
        }else{
            if (Application.isEnglish()) {
                alert_input_text_text.setHint("Input Link");
            } else {
                alert_input_text_text.setHint("لینک را وارد کنید");
            }
        }
    }


    /**
     * Static so other code can refresh the preview after changing the selection fields. An empty
     * link_post resets every field and shows the placeholder image. Any other value is loaded as
     * an image URL and swaps the select and remove controls. The outer catch swallows any failure,
     * such as views that have not been found yet.
     */
    public static void ReloadPic(){

        try {

            if (link_post.equals("")) {

                get_id = "";
                get_username = "";
                get_name = "";
                get_pic = "";
                id_post = "";
                code_post = "";
                link_post = "";
                text_post = "";
                start_counter_cheched = "0";

                select_pic.setVisibility(View.VISIBLE);
                remove_pic.setVisibility(View.GONE);

                try {
                    Picasso.get().load(R.drawable.ic_sefaresh_empty).into(pic);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                select_pic.setVisibility(View.GONE);
                remove_pic.setVisibility(View.VISIBLE);


                try {
                    Picasso.get().load(link_post).into(pic);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Shows the wait dialog, then calls the media search on a new thread so the network call stays
     * off the UI thread. Each callback switches back with runOnUiThread before touching views or
     * the static fields.
     */
    public static void getMediaByCodeOrder(final String code){
        Log.i("asdqwgasd",code);

        MainActivity.wait.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                InstagramAPI.getInstagramAPi().mediaSearchFull(MainActivity.activity, code, new ResAPI() {
                    @Override
                    public void Successful(final String response) {
                        // Successful and Fail act only when Application.checkLoginExpired returns
                        // true; otherwise the response is ignored here.
                        if(Application.checkLoginExpired(MainActivity.activity,response)){

                            MainActivity.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("asdqwgasd",response);

                                    try {

                                        // The first entry of "items" is taken as the media. A
                                        // missing or empty array throws, which the outer catch
                                        // turns into the error toast.
                                        JSONObject getPost = new JSONObject(response);
                                        JSONArray postItems = getPost.getJSONArray("items");
                                        JSONObject media = postItems.getJSONObject(0);
                                        // post stays null if the first carousel slide cannot be
                                        // read. Reading image_versions2 below then throws, and the
                                        // outer catch handles it.
                                        JSONObject post = null;

                                        // For a carousel the first slide supplies the image
                                        if(media.has("carousel_media")) {
                                            try {
                                                post = media.getJSONArray("carousel_media").getJSONObject(0);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                // The toast is shown but parsing goes on, and it
                                                // ends in the outer catch because post is null.
                                                MainActivity.Toast(MainActivity.activity,"اسلاید مد نظر وجود ندارد !");
                                            }
                                        } else {
                                            post = media;
                                        }

                                        // A missing or null caption throws inside the try, so
                                        // post_text stays empty and gets the fallback text below.
                                        String post_text = "";

                                        try {
                                            JSONObject caption = media.getJSONObject("caption");
                                            post_text = caption.getString("text");
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        // Orders always carry some text: a post with no caption
                                        // gets a fixed placeholder sentence.
                                        if(post_text.isEmpty()) post_text = "این پست بدون متن می باشد.";

                                        String like_count;
                                        try {
                                            // Reads the like count at the time of selection. If
                                            // it cannot be read, it falls back to "0" so the order
                                            // still carries a number.
                                            like_count = media.getString("like_count");
                                        }catch (JSONException e){
                                            e.printStackTrace();
                                            like_count = "0";
                                        }

                                        // The first candidate in image_versions2 supplies the
                                        // preview URL; for a carousel it comes from the first
                                        // slide, not the parent.
                                        JSONObject image_versions2 = post.getJSONObject("image_versions2");
                                        JSONArray candidates = image_versions2.getJSONArray("candidates");
                                        JSONObject candidate = candidates.getJSONObject(0);

                                        String url = candidate.getString("url");

                                        try {
                                            // The fields, the like count among them, are assigned
                                            // together after the URL is read. A failure earlier in
                                            // parsing leaves the previous selection unchanged.
                                            start_counter_cheched = like_count;
                                            code_post = code;
                                            // The id is read from the parent media even for a
                                            // carousel, so it always names the whole post.
                                            id_post = media.getString("id");
                                            link_post = url;
                                            text_post = post_text;
                                        }catch (Exception e){e.printStackTrace();}


                                        // link_post is non-empty at this point, so ReloadPic takes
                                        // its image branch and shows the remove control.
                                        MainActivity.wait.dismiss();
                                        ReloadPic();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        MainActivity.wait.dismiss();

                                        if(Application.isEnglish()) {
                                            MainActivity.Toast(MainActivity.activity, "Wrong Link Or Page Is Private !");
                                        }else{
                                            MainActivity.Toast(MainActivity.activity, "چنین پستی وجود ندارد ویا پیج مورد نظر قفل میباشد !");
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void Fail(String response) {
                        // The wait dialog is dismissed only inside the login check, the same way
                        // as in Successful.
                        if(Application.checkLoginExpired(MainActivity.activity,response)){
                            MainActivity.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.wait.dismiss();
                                    if(Application.isEnglish()) {
                                        MainActivity.Toast(MainActivity.activity, "Wrong Link Or Page Is Private !");
                                    }else{
                                        MainActivity.Toast(MainActivity.activity, "چنین پستی وجود ندارد ویا پیج مورد نظر قفل میباشد !");
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void Exception() {
                        MainActivity.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.wait.dismiss();
                                if(Application.isEnglish()) {
                                    MainActivity.Toast(MainActivity.activity, "Wrong Link Or Page Is Private !");
                                }else{
                                    MainActivity.Toast(MainActivity.activity, "چنین پستی وجود ندارد ویا پیج مورد نظر قفل میباشد !");
                                }
                            }
                        });
                    }

                    @Override
                    public void Error() {
                        MainActivity.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.wait.dismiss();
                                if(Application.isEnglish()) {
                                    MainActivity.Toast(MainActivity.activity, "Wrong Link Or Page Is Private !");
                                }else{
                                    MainActivity.Toast(MainActivity.activity, "چنین پستی وجود ندارد ویا پیج مورد نظر قفل میباشد !");
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }

    @Override
    public void onResume() {
        // Redraws on every return to the fragment, so a selection made on the profile screen is
        // shown once it is stored in the static fields.
        super.onResume();
        ReloadPic();
    }


    /**
     * Writes the stored shared-coin string straight into the balance view; it needs onCreateView
     * to have found that view first.
     */
    public static void UpdateCoin(){
        alert_set_sefaresh_number_your_other.setText(FuncDatabases.GetLastUser().getCOIN_OTHER());
    }
}

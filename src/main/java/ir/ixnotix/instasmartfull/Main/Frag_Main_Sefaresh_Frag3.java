/*
 * Lets the user choose a post, set how many comments to order, and submit that order if they have
 * enough coins. A post can be picked three ways: from the user's own account, from another
 * account's profile (both open the Profile activity), or by entering a link that is looked up
 * directly. The chosen post lives in public static fields that getMediaByCodeOrder fills and
 * ReloadPic reads to show or clear the preview. The slider sets the comment count between 50 and
 * 10000 and shows a cost of two coins per comment. The order button checks profile picture, post
 * count, coin balance and a chosen post, in that order, before calling
 * Frag_Main_Sefaresh.add_sefaresh.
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
import ir.ixnotix.instasmartfull.CustomCommentsActivity;
import ir.ixnotix.instasmartfull.MainActivity;
import ir.ixnotix.instasmartfull.PostMediaLoader;
import ir.ixnotix.instasmartfull.Profile.Profile;
import ir.ixnotix.instasmartfull.R;
import ir.ixnotix.instasmartfull.signseekbar.SignSeekBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most views and all post state are static, so the static methods below need onCreateView to have
 * run first and assigned them.
 */
public class Frag_Main_Sefaresh_Frag3 extends Fragment {

    View v;
    Context context;
    /**
     * Count slider, static so that code outside an instance can read the chosen comment count.
     */
    public static SignSeekBar alert_set_sefaresh_number_set;
    LinearLayout alert_set_sefaresh_number_add;
    LinearLayout alert_set_sefaresh_number_comments;
    public static TextView alert_set_sefaresh_number_show, alert_set_sefaresh_number_coin, alert_set_sefaresh_number_your_other, alert_set_sefaresh_number_add_txt, alert_set_sefaresh_number_comments_txt, txt_max,
            txt_min, select_pic;

    /**
     * Describe the selected post; link_post doubles as the "a post is selected" flag for
     * ReloadPic. This file only clears get_id, get_username, get_name and get_pic, and passes them
     * to add_sefaresh as they stand.
     */
    public static String get_id = "", get_username = "", get_name = "", get_pic = "", id_post = "", code_post = "", link_post = "", text_post = "";
    /**
     * Holds the post's comment_count as a string when the order is made, and is reset to "0" when
     * the selection is cleared.
     */
    public static String start_counter_cheched = "";

    public static ImageView remove_pic;
    public static RoundedImageView pic;
    ImageView manfi, plus;
    MaterialDialog alert_select_who;
    TextView alert_select_who_1;
    TextView alert_select_who_2;
    TextView alert_select_who_3;
    MaterialDialog alert_input_text;
    EditText alert_input_text_text;
    CardView alert_show_text_ok;
    TextView vip_ok_title;

    /**
     * Opens the three-option chooser; each option dismisses the chooser before moving on, so it
     * never stays open behind the next screen.
     */
    private void AlertSelectWho() {
        alert_select_who = new MaterialDialog.Builder(MainActivity.activity)
                .customView(R.layout.alert_select_who, false)
                .show();

        alert_select_who_1 = alert_select_who.findViewById(R.id.alert_select_who_1);
        alert_select_who_2 = alert_select_who.findViewById(R.id.alert_select_who_2);
        alert_select_who_3 = alert_select_who.findViewById(R.id.alert_select_who_3);

        // Opens the Profile screen for the most recently stored user, marked "Me", on page 3.
        alert_select_who_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.activity, Profile.class);
                intent.putExtra("Username", FuncDatabases.GetLastUser().getUSERNAME());
                intent.putExtra("Who", "Me");
                intent.putExtra("Page", 3);
                startActivity(intent);
                MainActivity.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                alert_select_who.dismiss();
            }
        });
        // Option 2 asks for a username and option 3 asks for a post link; the number passed picks
        // the branch in Alert_Search_User.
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

        // Persian labels come from the layout; only the English mode overwrites them here.
        if (Application.isEnglish()){
            alert_select_who_1.setText("From your account");
            alert_select_who_2.setText("From other accounts");
            alert_select_who_3.setText("From Link Post");
        }
    }

    /**
     * Shows a one-field input dialog whose meaning is set by type: 2 means a username, and any
     * other value (3 from the chooser) means a post link.
     */
    private void Alert_Search_User(final int type) {
        String title = "جستجو";
        if (Application.isEnglish()){ title = "Search"; }

        alert_input_text = new MaterialDialog.Builder(MainActivity.activity)
                .customView(R.layout.alert_input_text, false)
                .show();

        alert_input_text_text = alert_input_text.findViewById(R.id.alert_input_text_text);
        alert_show_text_ok = alert_input_text.findViewById(R.id.alert_show_text_ok);
        vip_ok_title = alert_input_text.findViewById(R.id.vip_ok_title);
        vip_ok_title.setText(title);
        // An empty field keeps the dialog open and shows a toast; any other text acts on the input
        // and then closes the dialog.
        alert_show_text_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!alert_input_text_text.getText().toString().equals("")) {

                    if (type == 2) {

                        Intent intent = new Intent(MainActivity.activity, Profile.class);
                        // All spaces are removed from the username before it is handed to Profile,
                        // so " some user " becomes "someuser".
                        intent.putExtra("Username", alert_input_text_text.getText().toString().replace(" ", ""));
                        intent.putExtra("Who", "He");
                        intent.putExtra("Page", 3);
                        startActivity(intent);
                        MainActivity.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                    } else {

                        try {
                            // The value PostMediaLoader.getPathSegment returns for the entered
                            // text is used as the lookup code; if that call throws, the stack
                            // trace is printed and the dialog still closes without a lookup.
                            getMediaByCodeOrder(PostMediaLoader.getPathSegment(alert_input_text_text.getText().toString()));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                    alert_input_text.dismiss();

                } else {

                    if (type == 2) {

                        if (Application.isEnglish()) {
                            MainActivity.Toast(MainActivity.activity, "Please Enter Username");
                        } else {
                            MainActivity.Toast(MainActivity.activity, "وارد کردن نام کاربری کاربر الزامیست !");
                        }

                    } else {

                        if (Application.isEnglish()) {
                            MainActivity.Toast(MainActivity.activity, "Please Enter Link");
                        } else {
                            MainActivity.Toast(MainActivity.activity, "وارد کردن لینک پست الزامیست !");
                        }
                    }
                }
            }
        });
        // The hint is set after the listener, and it follows the same type split as the click
        // handler.
        if (type == 2) {
            if (Application.isEnglish()) {
                alert_input_text_text.setHint("Input Username");
            } else {
                alert_input_text_text.setHint("نام کاربری را وارد کنید");
            }
        } else {
            if (Application.isEnglish()) {
                alert_input_text_text.setHint("Input Link");
            } else {
                alert_input_text_text.setHint("لینک را وارد کنید");
            }
        }
    }

    /**
     * Syncs the preview with the static post fields. An empty link_post resets every field and
     * shows the placeholder image. Otherwise the post image loads from link_post and the remove
     * button replaces the select button.
     */
    public static void ReloadPic() {
        try {
            // Clearing all fields when link_post is empty keeps partial state, such as an id
            // without a link, from carrying over into an order.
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

                // If the views are not yet assigned, the NullPointerException here is caught by
                // the outer try, and nothing changes.
                select_pic.setVisibility(View.VISIBLE);
                remove_pic.setVisibility(View.GONE);
                try {
                    Picasso.get().load(R.drawable.ic_sefaresh_empty).into(pic);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {

                select_pic.setVisibility(View.GONE);
                remove_pic.setVisibility(View.VISIBLE);
                try {
                    Picasso.get().load(link_post).into(pic);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up a post by code on a background thread while MainActivity.wait is shown. Every
     * callback moves back to the UI thread with runOnUiThread before touching views, because
     * Toast, dialogs and Picasso targets must be used there.
     */
    public static void getMediaByCodeOrder(final String code) {
        Log.i("asdqwgasd", code);
        // The wait dialog is shown before the thread starts, and each callback path below
        // dismisses it.
        MainActivity.wait.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                InstagramAPI.getInstagramAPi().mediaSearchFull(MainActivity.activity, code, new ResAPI() {
                    @Override
                    public void Fail(String res) {
                        // The failure toast appears only when checkLoginExpired returns true for
                        // the response. If it returns false, this callback neither dismisses the
                        // wait dialog nor shows anything.
                        if (Application.checkLoginExpired(MainActivity.activity, res)) {
                            MainActivity.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.wait.dismiss();
                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(MainActivity.activity, "Wrong Link Or Page Is Private !");
                                    } else {
                                        MainActivity.Toast(MainActivity.activity, "چنین پستی وجود ندارد ویا پیج مورد نظر قفل میباشد !");
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void Successful(final String res) {
                        // A successful response is parsed only when checkLoginExpired returns
                        // true. Otherwise nothing is updated and the wait dialog stays open.
                        if (Application.checkLoginExpired(MainActivity.activity, res)) {
                            MainActivity.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Only the first entry of "items" is used; an empty or
                                        // missing array throws and falls to the outer catch, which
                                        // shows the "wrong link" toast.
                                        JSONObject json = new JSONObject(res).getJSONArray("items").getJSONObject(0);
                                        JSONObject jsonInfo = null;
                                        // For a multi-slide post, the image comes from the first
                                        // slide, but the id, caption and comment count still come
                                        // from the parent item.
                                        if (json.has("carousel_media")) {
                                            try {
                                                jsonInfo = json.getJSONArray("carousel_media").getJSONObject(0);
                                            } catch (JSONException ex) {
                                                ex.printStackTrace();
                                                MainActivity.Toast(MainActivity.activity, "اسلاید مد نظر وجود ندارد !");
                                            }
                                        } else {
                                            jsonInfo = json;
                                        }

                                        // A missing caption object is tolerated: text stays empty
                                        // and is then replaced by a fixed placeholder message.
                                        String text = "";
                                        try {
                                            text = json.getJSONObject("caption").getString("text");
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        if (text.isEmpty()) {
                                            text = "این پست بدون متن می باشد.";
                                        }
                                        // comment_count is stored as the post's starting comment
                                        // count, and defaults to "0" when the field is absent.
                                        try {
                                            start_counter_cheched = json.getString("comment_count");
                                        } catch (JSONException ex) {
                                            ex.printStackTrace();
                                            start_counter_cheched = "0";
                                        }

                                        // Takes the URL of the first image candidate; if any key
                                        // on this path is missing, the whole lookup fails to the
                                        // outer catch before any field is changed.
                                        String link = jsonInfo.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url");
                                        try {
                                            // The fields are written only after the image URL is
                                            // resolved, so a failed parse leaves the previous
                                            // selection intact.
                                            code_post = code;
                                            id_post = json.getString("id");
                                            link_post = link;
                                            text_post = text;
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        MainActivity.wait.dismiss();
                                        // ReloadPic runs after link_post is set, so it takes the
                                        // branch that shows the loaded image and the remove
                                        // button.
                                        ReloadPic();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        MainActivity.wait.dismiss();
                                        if (Application.isEnglish()) {
                                            MainActivity.Toast(MainActivity.activity, "Wrong Link Or Page Is Private !");
                                        } else {
                                            MainActivity.Toast(MainActivity.activity, "چنین پستی وجود ندارد ویا پیج مورد نظر قفل میباشد !");
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void Error() {
                        MainActivity.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.wait.dismiss();
                                if (Application.isEnglish()) {
                                    MainActivity.Toast(MainActivity.activity, "Wrong Link Or Page Is Private !");
                                } else {
                                    MainActivity.Toast(MainActivity.activity, "چنین پستی وجود ندارد ویا پیج مورد نظر قفل میباشد !");
                                }
                            }
                        });
                    }

                    @Override
                    public void Exception() {
                        MainActivity.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.wait.dismiss();
                                if (Application.isEnglish()) {
                                    MainActivity.Toast(MainActivity.activity, "Wrong Link Or Page Is Private !");
                                } else {
                                    MainActivity.Toast(MainActivity.activity, "چنین پستی وجود ندارد ویا پیج مورد نظر قفل میباشد !");
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout and assigns the shared static views, which UpdateCoin and ReloadPic
        // depend on.
        v = inflater.inflate(R.layout.frag_main_sefaresh_frag3, container, false);
        context = v.getContext();

        alert_set_sefaresh_number_set = v.findViewById(R.id.alert_set_sefaresh_number_set);
        alert_set_sefaresh_number_add = v.findViewById(R.id.alert_set_sefaresh_number_add);
        alert_set_sefaresh_number_comments = v.findViewById(R.id.alert_set_sefaresh_number_comments);
        alert_set_sefaresh_number_show = v.findViewById(R.id.alert_set_sefaresh_number_show);
        alert_set_sefaresh_number_coin = v.findViewById(R.id.alert_set_sefaresh_number_coin);
        alert_set_sefaresh_number_your_other = v.findViewById(R.id.alert_set_sefaresh_number_your_other);
        alert_set_sefaresh_number_add_txt = v.findViewById(R.id.alert_set_sefaresh_number_add_txt);
        alert_set_sefaresh_number_comments_txt = v.findViewById(R.id.alert_set_sefaresh_number_comments_txt);
        txt_min = v.findViewById(R.id.txt_min);
        txt_max = v.findViewById(R.id.txt_max);
        select_pic = v.findViewById(R.id.select_pic);
        remove_pic = v.findViewById(R.id.remove_pic);
        pic = v.findViewById(R.id.pic);

        TextView title1 = v.findViewById(R.id.title1);
        TextView title2 = v.findViewById(R.id.title2);
        TextView title3 = v.findViewById(R.id.title3);

        // Sets all visible labels for the active language; title1..title3 frame the count, cost
        // and balance numbers.
        if (Application.isEnglish()){
            title1.setText(" Comments");
            title2.setText(" Coins");
            title3.setText("Your other coin: ");
            alert_set_sefaresh_number_add_txt.setText("Set Order");
            select_pic.setText("Select post");
            alert_set_sefaresh_number_comments_txt.setText("Custom Comments");
        }else {
            title1.setText("کامنت ");
            title2.setText("سکه ");
            title3.setText(" سکه مشترک دارید");
            alert_set_sefaresh_number_add_txt.setText("ثبت سفارش");
            select_pic.setText("انتخاب پست");
            alert_set_sefaresh_number_comments_txt.setText("کامنت سفارشی");
        }

        plus = v.findViewById(R.id.plus);
        manfi = v.findViewById(R.id.manfi);

        // Adds 10 to the count and clamps at the slider maximum: 9990 becomes 10000, and 9995 also
        // becomes 10000 rather than 10005.
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((alert_set_sefaresh_number_set.getProgress() <= 9990)) {
                    alert_set_sefaresh_number_set.setProgress(alert_set_sefaresh_number_set.getProgress() + 10);
                } else {
                    alert_set_sefaresh_number_set.setProgress(10000);
                }
            }
        });
        // Takes 10 off the count and clamps at the minimum: 60 becomes 50, and 55 becomes 50
        // rather than 45.
        manfi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((alert_set_sefaresh_number_set.getProgress() >= 60)) {
                    alert_set_sefaresh_number_set.setProgress(alert_set_sefaresh_number_set.getProgress() - 10);
                } else {
                    alert_set_sefaresh_number_set.setProgress(50);
                }
            }
        });
        // Clears the selection directly, just like the empty branch of ReloadPic, without calling
        // it.
        remove_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Opening the chooser is the only way from this screen to start picking a post.
        select_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertSelectWho();
            }
        });
        // Checks run in a fixed order, and the first one that fails gives its own toast: profile
        // picture, at least 3 posts, enough shared coins, then a selected post. Example: a count
        // of 300 needs a COIN_OTHER balance of at least 600.
        alert_set_sefaresh_number_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Application.hasProfilePicture) {
                    // getPOSTS and getCOIN_OTHER are stored as strings and parsed to int for these
                    // comparisons.
                    if ((Integer.parseInt(FuncDatabases.GetLastUser().getPOSTS()) >= 3)) {

                        // each ordered comment costs two coins
                        if ((Integer.parseInt(FuncDatabases.GetLastUser().getCOIN_OTHER()) >= (alert_set_sefaresh_number_set.getProgress() * 2))) {

                            // A post counts as selected only when both id_post and link_post are
                            // non-empty, which a successful getMediaByCodeOrder guarantees.
                            if (!id_post.equals("") && !link_post.equals("")) {
                                // Passes the slider count and the starting comment count as
                                // strings, plus the fixed type argument "2", to the shared order
                                // method.
                                Frag_Main_Sefaresh.add_sefaresh(FuncDatabases.GetLastUser().getUSERID(), get_id, get_username, get_name, get_pic, id_post, code_post, link_post, text_post, String.valueOf(alert_set_sefaresh_number_set.getProgress()), start_counter_cheched, "2");
                            } else {
                                if (Application.isEnglish()) {
                                    MainActivity.Toast(MainActivity.activity, "Please select the post you want");
                                } else {
                                    MainActivity.Toast(MainActivity.activity, "لطفاً پست مورد نظر خود را انتخاب کنید");
                                }
                            }
                        } else {
                            if (Application.isEnglish()) {
                                MainActivity.Toast(MainActivity.activity, "Unfortunately, you do not have enough coins to register this order!");
                            } else {
                                MainActivity.Toast(MainActivity.activity, "متأسفانه ، شما برای ثبت این سفارش سکه کافی ندارید!");
                            }
                        }

                    } else {
                        if (Application.isEnglish()) {
                            MainActivity.Toast(MainActivity.activity, "To register an order, you must have at least 10 3 posts");
                        } else {
                            MainActivity.Toast(MainActivity.activity, "جهت ثبت سفارش میبایست دارای حداقل 3 پست باشید");
                        }
                    }
                } else {
                    if (Application.isEnglish()) {
                        MainActivity.Toast(MainActivity.activity, "To add an order, you must enter a profile picture for your account");
                    } else {
                        MainActivity.Toast(MainActivity.activity, "جهت ثبت سفارش میبایست عکس پروفایل برای حساب خود قرار دهید");
                    }
                }
            }
        });
        // Opens the separate custom-comments screen; nothing in this fragment's state is passed to
        // it.
        alert_set_sefaresh_number_comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.activity, CustomCommentsActivity.class);
                startActivity(intent);
                MainActivity.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        // These labels match the slider limits configured just below, with 10000 shown as "10K".
        txt_min.setText("50");
        txt_max.setText("10K");
        // The range 50..10000 matches the clamps in the plus and minus handlers; the starting
        // progress of 50 goes with the initial texts "50" and "100".
        alert_set_sefaresh_number_set.getConfigBuilder()
                .min(50)
                .max(10000)
                .progress(50)
                .trackColor(ContextCompat.getColor(MainActivity.activity, R.color.Navy))
                .secondTrackColor(ContextCompat.getColor(MainActivity.activity, R.color.Purple))
                .sectionCount(8)
                .build();
        // These texts are set by hand, because the listener is attached after the initial progress
        // and only fires on later changes.
        alert_set_sefaresh_number_show.setText("50");
        alert_set_sefaresh_number_coin.setText("100");
        alert_set_sefaresh_number_set.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
                alert_set_sefaresh_number_show.setText(progress + "");
                // The cost is always twice the count, the same rate the order button checks
                // against the balance: 250 comments show 250 and 500.
                alert_set_sefaresh_number_coin.setText(progress * 2 + "");
            }

            // The slider interface requires these callbacks, but this screen acts only on
            // continuous progress changes.
            @Override
            public void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {

            }

            @Override
            public void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat) {

            }
        });
        // Shows the balance and restores the preview from any post fields already set, so a
        // re-created view keeps an earlier selection.
        UpdateCoin();
        ReloadPic();

        return v;
    }

    /**
     * Refreshes the preview on every return to the foreground, so post fields set while the
     * fragment was paused appear on screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        ReloadPic();
    }

    /**
     * Shows the stored user's COIN_OTHER balance as a raw string, and needs onCreateView to have
     * assigned the static text view first.
     */
    public static void UpdateCoin() {
        alert_set_sefaresh_number_your_other.setText(FuncDatabases.GetLastUser().getCOIN_OTHER());
    }
}

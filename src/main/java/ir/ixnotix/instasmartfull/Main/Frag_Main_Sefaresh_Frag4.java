/*
 * Lets the user pick a post and a view count, then submits them through
 * Frag_Main_Sefaresh.add_sefaresh. A post is picked through dialogs: from the user's own or
 * another account via the Profile screen, or by pasting a link. getMediaByCodeOrder resolves that
 * link on a background thread through InstagramAPI.mediaSearchFull and parses the reply into the
 * public static post fields. Those static fields and static views hold the selection for the
 * fragment and its callbacks, and ReloadPic uses link_post to show either the empty placeholder or
 * the chosen image. onCreateView must run before the static methods, because they use views it
 * assigns.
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
import ir.ixnotix.instasmartfull.Profile.Profile;
import ir.ixnotix.instasmartfull.R;
import ir.ixnotix.instasmartfull.PostMediaLoader;
import ir.ixnotix.instasmartfull.signseekbar.SignSeekBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_Main_Sefaresh_Frag4 extends Fragment {

    Context context;
    View rootView;

    TextView vip_ok_title;
    /**
     * Dialogs and their child views are built again each time a dialog opens. These fields keep
     * the newest ones so the click handlers can read input from them and dismiss them.
     */
    MaterialDialog alert_select_who;
    TextView alert_select_who_1;
    TextView alert_select_who_2;
    TextView alert_select_who_3;
    MaterialDialog alert_input_text;
    EditText alert_input_text_text;
    CardView alert_show_text_ok;


    /**
     * Public static selection state, shared by the static methods here and visible outside the
     * class. The empty-state branch of ReloadPic and the remove button reset every one to empty,
     * and start_counter_cheched to "0". Within this class, get_id, get_username, get_name and
     * get_pic are only ever assigned empty strings.
     */
    public static String get_id = "";
    public static String get_username = "";
    public static String get_name = "";
    public static String get_pic = "";
    public static String id_post = "";
    public static String code_post = "";
    public static String link_post = "";
    public static String text_post = "";
    public static String start_counter_cheched = "";

    /**
     * These static view references are assigned in onCreateView and read by the static ReloadPic,
     * UpdateCoin and getMediaByCodeOrder. They are null until the first onCreateView.
     */
    public static SignSeekBar alert_set_sefaresh_number_set;
    LinearLayout alert_set_sefaresh_number_add;
    public static TextView alert_set_sefaresh_number_show;
    public static TextView alert_set_sefaresh_number_coin;
    public static TextView alert_set_sefaresh_number_your_other;
    public static TextView alert_set_sefaresh_number_add_txt;
    public static TextView txt_min;
    public static TextView txt_max;

    public static TextView select_pic;
    public static ImageView remove_pic;
    public static RoundedImageView pic;
    ImageView plus;
    ImageView manfi;

    /**
     * Shows the three-way chooser for where the post comes from. The first option opens the user's
     * own Profile, and the other two hand off to Alert_Search_User with type 2 (username) or 3
     * (link).
     */
    private void AlertSelectWho() {
        alert_select_who = new MaterialDialog.Builder(MainActivity.activity)
                .customView(R.layout.alert_select_who, false).show();
        alert_select_who_1 = alert_select_who.findViewById(R.id.alert_select_who_1);
        alert_select_who_2 = alert_select_who.findViewById(R.id.alert_select_who_2);
        alert_select_who_3 = alert_select_who.findViewById(R.id.alert_select_who_3);

        alert_select_who_1.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens Profile for the last stored user with Who "Me" and Page 4. The
                        // same extras, with Who "He", are used for a searched username.
                        Intent profile = new Intent(MainActivity.activity, Profile.class);
                        profile.putExtra("Username", FuncDatabases.GetLastUser().getUSERNAME());
                        profile.putExtra("Who", "Me");
                        profile.putExtra("Page", 4);
                        startActivity(profile);
                        MainActivity.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        alert_select_who.dismiss();
                    }
                }
        );

        alert_select_who_2.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chooser is dismissed before the input dialog opens, so only one
                        // dialog is on screen at a time.
                        alert_select_who.dismiss();
                        Alert_Search_User(2);
                    }
                }
        );

        alert_select_who_3.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert_select_who.dismiss();
                        Alert_Search_User(3);
                    }
                }
        );


        // The English texts replace the layout's own; otherwise the layout's text stays.
        if (Application.isEnglish()) {
            alert_select_who_1.setText("From your account");
            alert_select_who_2.setText("From other accounts");
            alert_select_who_3.setText("From Link Post");
        }
    }

    /**
     * Opens a single-line input dialog. Type 2 treats the input as a username; any other value
     * treats it as a post link.
     */
    private void Alert_Search_User(int type) {
        String title = "جستجو";
        if (Application.isEnglish()) {
            title = "Search";
        }
        // The dialog is shown first, and its views are then looked up on the live dialog and wired
        // below.
        alert_input_text = new MaterialDialog.Builder(MainActivity.activity)
                .customView(R.layout.alert_input_text, false).show();

        alert_input_text_text = alert_input_text.findViewById(R.id.alert_input_text_text);
        alert_show_text_ok = alert_input_text.findViewById(R.id.alert_show_text_ok);
        vip_ok_title = alert_input_text.findViewById(R.id.vip_ok_title);

        vip_ok_title.setText(title);
        alert_show_text_ok.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a fully empty field counts as missing. The check runs on each
                        // click, so the dialog stays open until something is entered.
                        if (!alert_input_text_text.getText().toString().equals("")) {
                            if (type == 2) {
                                Intent profile = new Intent(MainActivity.activity, Profile.class);
                                // All spaces are removed before the username is sent, so "my name"
                                // becomes "myname".
                                profile.putExtra("Username", alert_input_text_text.getText().toString().replace(" ", ""));
                                profile.putExtra("Who", "He");
                                profile.putExtra("Page", 4);
                                startActivity(profile);
                                MainActivity.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            } else {
                                try {
                                    // The link goes through PostMediaLoader.getPathSegment, and
                                    // the segment it returns is used as the post code. Anything
                                    // thrown here is printed only, and the dialog is still
                                    // dismissed below.
                                    getMediaByCodeOrder(PostMediaLoader.getPathSegment(alert_input_text_text.getText().toString()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // This dismiss runs for both types once the input was non-empty, even
                            // if the link branch threw.
                            alert_input_text.dismiss();

                        } else {
                            // The warning toast matches the type, and the input dialog is left
                            // open.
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
                }
        );

        // The hint is set after the click handler is wired, using the same type split as the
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
     * Syncs the picker UI with link_post. An empty link puts the screen in the empty state and
     * clears the rest of the selection. Any other value hides the select label, shows the remove
     * button and loads link_post as the image. It uses the static views, so it fails into the
     * outer catch if called before onCreateView.
     */
    public static void ReloadPic() {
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
                // The counter resets to "0", not to empty, because it is passed as the start count
                // when an order is added.
                start_counter_cheched = "0";
                select_pic.setVisibility(View.VISIBLE);
                remove_pic.setVisibility(View.GONE);
                try {
                    // Picasso failures are caught on their own, so the visibility changes above
                    // still take effect.
                    Picasso.get()
                            .load(R.drawable.ic_sefaresh_empty)
                            .into(pic);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                select_pic.setVisibility(View.GONE);
                remove_pic.setVisibility(View.VISIBLE);
                try {
                    Picasso.get()
                            .load(link_post)
                            .into(pic);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a post by its code and, on success, fills the static post fields and redraws
     * through ReloadPic. The wait dialog is shown on the calling thread. The request runs on a new
     * thread, and every callback that touches views switches back with runOnUiThread.
     */
    public static void getMediaByCodeOrder(final String code) {
        Log.i("asdqwgasd", code);
        // Each callback path that reaches the UI thread dismisses this wait dialog again.
        MainActivity.wait.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                InstagramAPI.getInstagramAPi().mediaSearchFull(MainActivity.activity, code, new ResAPI() {
                    @Override
                    public void Fail(String s) {
                        // Fail and Successful continue only when Application.checkLoginExpired
                        // returns true for the reply. Otherwise nothing on screen changes here,
                        // and the wait dialog is not dismissed.
                        if (Application.checkLoginExpired(MainActivity.activity, s)) {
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
                    public void Successful(final String s) {
                        if (Application.checkLoginExpired(MainActivity.activity, s)) {
                            MainActivity.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("asdqwgasd", s);
                                    MainActivity.Copy(s);
                                    try {
                                        JSONObject jFirstItem = new JSONObject(s);
                                        // Only the first entry of the "items" array is used. A
                                        // missing or empty array throws to the outer catch, which
                                        // shows the error toast.
                                        jFirstItem = jFirstItem.getJSONArray("items").getJSONObject(0);
                                        // For carousel posts the image comes from the first slide
                                        JSONObject jMedia = null;
                                        // If carousel_media exists but is empty, the inner catch
                                        // shows its toast and jMedia stays null. The
                                        // image_versions2 lookup then throws, and the outer catch
                                        // shows the general error toast as well.
                                        if (jFirstItem.has("carousel_media")) {
                                            try {
                                                jMedia = jFirstItem.getJSONArray("carousel_media").getJSONObject(0);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                MainActivity.Toast(MainActivity.activity, "اسلاید مد نظر وجود ندارد !");
                                            }
                                        } else {
                                            jMedia = jFirstItem;
                                        }
                                        // A missing caption or caption text leaves text empty, and
                                        // it is then swapped for the fixed placeholder sentence
                                        // below.
                                        String text = "";
                                        try {
                                            text = jFirstItem.getJSONObject("caption").getString("text");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (text.isEmpty()) {
                                            text = "این پست بدون متن می باشد.";
                                        }

                                        // If a post has no view_count, for example a photo, it is
                                        // taken as "0".
                                        String view_count;
                                        try {
                                            view_count = jFirstItem.getString("view_count");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            view_count = "0";
                                        }

                                        // The first entry in candidates supplies the image URL.
                                        // Any missing key here aborts the whole update through the
                                        // outer catch, so none of the fields below are written.
                                        JSONObject image_versions2 = jMedia.getJSONObject("image_versions2");
                                        JSONArray candidates = image_versions2.getJSONArray("candidates");
                                        String url_pic = candidates.getJSONObject(0).getString("url");

                                        // These, the view count among them, are written only
                                        // after the image is read and before ReloadPic, which picks
                                        // the empty or the filled state by whether link_post is
                                        // empty.
                                        try {
                                            start_counter_cheched = view_count;
                                            code_post = code;
                                            id_post = jFirstItem.getString("id");
                                            link_post = url_pic;
                                            text_post = text;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Dismissing first and then calling ReloadPic means the
                                        // filled state shows once the wait dialog is gone.
                                        // link_post is non-empty at this point, so ReloadPic takes
                                        // the image branch.
                                        MainActivity.wait.dismiss();
                                        ReloadPic();

                                    } catch (Exception e) {
                                        e.printStackTrace();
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

                    // Unlike Fail and Successful, Error and Exception skip the login check and
                    // always show the error toast.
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

    /**
     * Inflates the layout, binds the static views, applies language texts and wires the buttons.
     * It then configures the seek bar and finally syncs the coin label and picture. The static
     * views are reassigned on every call, so they always point at the newest view tree.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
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

        // Language is chosen once, when the view is created, so a later language switch only shows
        // after the view is rebuilt.
        if (Application.isEnglish()) {
            title1.setText(" Views");
            title2.setText(" Coins");
            title3.setText("Your other coin: ");

            alert_set_sefaresh_number_add_txt.setText("Set Order");
            select_pic.setText("Select post");
        } else {
            title1.setText("ویو ");
            title2.setText("سکه ");
            title3.setText(" سکه مشترک دارید");

            alert_set_sefaresh_number_add_txt.setText("ثبت سفارش");
            select_pic.setText("انتخاب پست");
        }


        plus = rootView.findViewById(R.id.plus);
        manfi = rootView.findViewById(R.id.manfi);


        // Adds 10 views per tap, capped at the seek bar maximum: 9990 becomes 10000, and 9995
        // fails the check and is set to 10000.
        plus.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alert_set_sefaresh_number_set.getProgress() <= 9990) {
                            alert_set_sefaresh_number_set.setProgress(alert_set_sefaresh_number_set.getProgress() + 10);
                        } else {
                            alert_set_sefaresh_number_set.setProgress(10000.0F);
                        }


                    }
                }
        );


        // Removes 10 views per tap, down to the minimum: 60 becomes 50, and 55 fails the check and
        // is set to 50.
        manfi.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alert_set_sefaresh_number_set.getProgress() >= 60) {
                            alert_set_sefaresh_number_set.setProgress(alert_set_sefaresh_number_set.getProgress() - 10);
                        } else {
                            alert_set_sefaresh_number_set.setProgress(50.0F);
                        }
                    }
                }
        );

        // Clears the selection and shows the empty state directly. This matches the empty-link
        // branch of ReloadPic, so the two must stay in step.
        remove_pic.setOnClickListener(
                new View.OnClickListener() {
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
                            Picasso.get()
                                    .load(R.drawable.ic_sefaresh_empty)
                                    .into(pic);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        select_pic.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertSelectWho();
                    }
                }
        );

        // Checks run in a fixed order, and the first one that fails shows its toast and stops: a
        // profile picture, then at least 3 posts, then enough shared coins, then a selected post.
        alert_set_sefaresh_number_add.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (Application.hasProfilePicture) {
                            // POSTS and COIN_OTHER are stored as strings and parsed here. A
                            // non-numeric value makes parseInt throw NumberFormatException.
                            if (Integer.parseInt(FuncDatabases.GetLastUser().getPOSTS()) >= 3) {
                                // The cost is two coins per view. For example, 500 views needs
                                // COIN_OTHER of at least 1000, so 999 is refused.
                                if (Integer.parseInt(FuncDatabases.GetLastUser().getCOIN_OTHER()) >= (alert_set_sefaresh_number_set.getProgress() * 2)) {
                                    // Both id_post and link_post must be set. getMediaByCodeOrder
                                    // writes them together only after a full successful parse.
                                    if (!id_post.equals("") && !link_post.equals("")) {
                                        // Passes the current user's id, the account fields, the
                                        // post fields, the chosen count as a string and the start
                                        // count, plus the fixed value "3".
                                        Frag_Main_Sefaresh.add_sefaresh(FuncDatabases.GetLastUser().getUSERID(),
                                                get_id,
                                                get_username,
                                                get_name,
                                                get_pic,
                                                id_post,
                                                code_post,
                                                link_post,
                                                text_post,
                                                String.valueOf(alert_set_sefaresh_number_set.getProgress()),
                                                start_counter_cheched,
                                                "3");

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
                }
        );


        // These labels are set by hand to match the seek bar's min and max configured below.
        txt_min.setText("50");
        txt_max.setText("10K");

        // The range is 50 to 10000, starting at 50. These bounds are the same ones the plus and
        // minus handlers clamp to.
        alert_set_sefaresh_number_set.getConfigBuilder()
                .min(50.0F)
                .max(10000.0F)
                .progress(50.0F)
                .trackColor(ContextCompat.getColor(MainActivity.activity, R.color.Navy))
                .secondTrackColor(ContextCompat.getColor(MainActivity.activity, R.color.Purple))
                .sectionCount(8)
                .build();
        // The labels are filled directly for the starting value of 50 (cost 100), so they are
        // correct before any progress change is reported.
        alert_set_sefaresh_number_show.setText("50");
        alert_set_sefaresh_number_coin.setText("100");
        // On each progress change the count label shows progress and the coin label shows progress
        // times 2. For example, 750 gives 1500.
        alert_set_sefaresh_number_set.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
                alert_set_sefaresh_number_show.setText("" + progress);
                alert_set_sefaresh_number_coin.setText("" + (progress * 2));
            }

            @Override
            public void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {

            }

            @Override
            public void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat) {

            }
        });


        // Both run after all views are bound, because they read the static view fields assigned
        // above.
        UpdateCoin();

        ReloadPic();

        return rootView;
    }

    /**
     * ReloadPic runs again on every resume, for example on return from the Profile screen, so the
     * screen shows whatever link_post holds at that point.
     */
    @Override
    public void onResume() {
        super.onResume();
        ReloadPic();
    }

    /**
     * Shows the last stored user's COIN_OTHER value as-is. It needs
     * alert_set_sefaresh_number_your_other, which is bound in onCreateView.
     */
    public static void UpdateCoin() {
        alert_set_sefaresh_number_your_other.setText(FuncDatabases.GetLastUser().getCOIN_OTHER());
    }
}

/*
 * Builds and runs the home screen of the app's main pager. It inflates a Persian layout or a
 * mirrored English one, fills a header from the last stored user (name, avatar and two coin
 * balances), and wires cards that open other activities or build dialogs. Coin transfer, coin
 * conversion and gift codes post multipart forms to the server at Application.baseUrl and branch
 * on its short text replies. Profile refresh and story download call InstagramAPI on worker
 * threads and post view changes back with runOnUiThread. The header views, the wait dialog, the
 * shared input dialog and the story lists are static, and they are usable only after onCreateView
 * has built and bound them.
 */
package ir.ixnotix.instasmartfull.Main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.koushikdutta.async.http.body.MultipartFormDataBody;

import com.afollestad.materialdialogs.MaterialDialog;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import io.nivad.iab.Databases.FuncDatabases;
import io.nivad.iab.Instagram.InstagramAPI;
import io.nivad.iab.Instagram.ResAPI;

import ir.ixnotix.instasmartfull.Actions;
import ir.ixnotix.instasmartfull.Amar;
import ir.ixnotix.instasmartfull.Application;
import ir.ixnotix.instasmartfull.MainActivity;
import ir.ixnotix.instasmartfull.My_Messages;
import ir.ixnotix.instasmartfull.PostMediaLoader;
import ir.ixnotix.instasmartfull.Profile.Profile;
import ir.ixnotix.instasmartfull.R;
import ir.ixnotix.instasmartfull.Sefaresh.Sefaresh;
import ir.ixnotix.instasmartfull.SellCoin.SellCoinActivity;
import ir.ixnotix.instasmartfull.Start;
import ir.ixnotix.instasmartfull.Story;
import ir.ixnotix.instasmartfull.About;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A Fragment whose view fields are partly static, so static methods and other classes can reach
 * the header, the badge and the dialogs. Each onCreateView rebinds those static fields to the
 * views it has just inflated, so they always point at the most recently created view.
 */
public class Frag_Main_Home extends Fragment
{
    /**
     * Set from the inflated root view in onCreateView. The dialogs, toasts and intents below are
     * all built on MainActivity.activity instead.
     */
    Context context;
    View rootView;

    /**
     * Shared by Alert_Dl, Alert_Code_Gift and Alert_Search_User. Each one rebuilds this dialog
     * from the same alert_input_text layout and rebinds the three static widget fields below.
     * Their click listeners read the text through the static field, so the dialog opened most
     * recently owns these fields.
     */
    public static MaterialDialog alert_input_text;
    public static EditText alert_input_text_text;
    public static CardView alert_show_text_ok;
    /**
     * A non-cancelable, indeterminate progress dialog that onCreateView builds but does not show.
     * Each network path shows it before its request and dismisses it in its reply branches. It is
     * null until onCreateView has run, so every caller of show or dismiss depends on the fragment
     * having created its view first.
     */
    public static MaterialDialog wait;
    /**
     * The label on the confirm card of the shared input dialog. Each input dialog sets it to its
     * own verb (Search or Check, or the Persian equivalent).
     */
    public static TextView vip_ok_title;

    /**
     * These are static so that GET_INFO_USER's UI-thread callback and the transfer reply handler
     * can rewrite the header without holding a fragment instance.
     */
    public static TextView home_username, home_coins_follow, home_coins_other ;
    TextView home_trans_coin_title, home_dl_media_title, home_amar_title, home_sefareshat_title, home_about_title, home_gift_code_title, home_messages_title, home_vote_title, home_sell_coin_title;
    TextView home_coins_follow_txt, home_coin_other_txt;

    /**
     * Filled from MainActivity.ActionPlus and MainActivity.ActionManfi once, when the view is
     * created. Their surrounding cards open the Actions screen with Model 1 for added coins and
     * Model 0 for deducted coins.
     */
    public static TextView home_action_plus, home_action_manfi ;
    public static RoundedImageView home_avatar ;
    TextView home_action_plus_txt, home_action_manfi_txt, home_add_acc ;
    TextView home_trans_coin_desc, home_dl_media_desc, home_amar_desc, home_sefareshat_desc, home_about_desc, home_gift_code_desc, home_messages_desc, home_vote_desc, home_sell_coin_desc;
    RelativeLayout home_action_plus_card, home_action_manfi_card ;
    CardView home_trans_coin, home_dl_media, home_amar, home_sefareshat, home_about, home_change_language, home_messages, home_gift_code, home_vote;
    CardView home_sell_coin;
    /**
     * The unread-message badge. CheckCountMessage alone decides whether it is shown and what
     * number it holds.
     */
    public static TextView home_messages_count;

    // START Alert Trans Coin
    MaterialDialog alert_trans_coin;
    /**
     * Bound in Alert_Trans_Coin each time that dialog is built. The positive-button callback reads
     * the two EditTexts only when Send is pressed, which happens after they are bound.
     */
    TextView alert_trans_coin_other, alert_trans_coin_follow, alert_trans_coin_note;
    EditText alert_trans_coin_username, alert_trans_coin_number;
    RadioGroup alert_trans_coin_model_group ;
    RadioButton alert_trans_coin_model_other, alert_trans_coin_model_follow ;
    /**
     * The coin model ticked in the transfer dialog; Alert_Trans_Coin clears it when the dialog is built.
     */
    String Modell_Trans = "";
    // END Alert Trans Coin

    // START Alert FTO
    MaterialDialog alert_fto;
    /**
     * The warning shows the conversion formula for the chosen direction as plain text. The count
     * field is read raw when Convert is pressed.
     */
    TextView alert_fto_warning;
    EditText alert_fto_number ;
    // END Alert FTO
    public static String[] items_story;
    /**
     * One map per story item, holding the keys ID, UrlFullHD, UrlHD, Model and (for media types 1
     * and 2) Video. GetStory assigns a new list before each fetch and fills it off the UI thread.
     */
    public static List<HashMap<String, Object>> hash_story;

    // START Alert Trans Model
    MaterialDialog alert_trans_model;
    /**
     * The three choice cards of AlertTransModel: transfer to another user, convert follower coins
     * to other coins, and convert other coins to follower coins.
     */
    CardView alert_trans_model_tans, alert_trans_model_fto, alert_trans_model_otf;
    TextView alert_trans_model_tans_title, alert_trans_model_otf_title, alert_trans_model_fto_title;
    // END Alert Trans Model

    // START AlertDL
    public static MaterialDialog alert_dl_media;
    /**
     * The chooser dialog between post download and story download. Each button dismisses it before
     * opening the input dialog.
     */
    public static CardView alert_dl_media_post;
    public static TextView alert_dl_media_post_title;
    public static Button alert_dl_media_story;
    // END AlertDL

    private void Alert_FTO(final String Model)
    {
        // Model arrives as FOLLOW_TO_OTHER or OTHER_TO_FOLLOW from AlertTransModel. It selects the
        // warning formula below and is forwarded unchanged to convert_coin as the server's model
        // field. The button text is picked first because the builder needs it before show().
        String txt_ok;
        if(Application.isEnglish())
        {
            txt_ok = "Convert";
        }
        else
        {
            txt_ok = "تبدیل";
        }

        // The callback runs only when Convert is pressed, by which time alert_fto_number has been
        // bound further down. The field assignments must therefore stay after show() but can
        // follow the builder chain.
        alert_fto = new MaterialDialog.Builder(MainActivity.activity)
                .customView(R.layout.alert_fto, false)
                .positiveText(txt_ok)
                .callback(new MaterialDialog.ButtonCallback()
                {
                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        // Only emptiness is checked here. The count goes to convert_coin as raw
                        // text without parsing, so range checks such as the minimum are left to
                        // the server's reply.
                        if(alert_fto_number.getText().toString().equals(""))
                        {
                            if(Application.isEnglish())
                            {
                                MainActivity.Toast(MainActivity.activity, "Please Enter Number");
                            }
                            else
                            {
                                MainActivity.Toast(MainActivity.activity, "وارد کردن تعداد الزامیست !");
                            }
                        }
                        else
                        {
                            convert_coin(alert_fto_number.getText().toString(), Model);
                        }
                    }
                })
                .show();

        // These views exist only in this dialog's custom layout, so they are looked up on
        // alert_fto and not on rootView.
        alert_fto_warning = alert_fto.findViewById(R.id.alert_fto_warning);
        alert_fto_number = alert_fto.findViewById(R.id.alert_fto_number);
        // English mode sets both the hint and the formula. Persian mode sets only the formula and
        // keeps the layout's own hint. The formulas are display text only, and the conversion is
        // carried out by the server. Read as written, they say that 10 follower coins give 20
        // other coins and that 40 other coins give 10 follower coins.
        if(Application.isEnglish())
        {
            alert_fto_number.setHint("Count");

            if(Model.equals("FOLLOW_TO_OTHER"))
            {
                alert_fto_warning.setText("Calculation method :\nother coin = follower coin * 2");
            }
            else
            {
                alert_fto_warning.setText("Calculation method :\nfollower coin = other coin / 4");
            }
        }
        else
        {
            if(Model.equals("FOLLOW_TO_OTHER"))
            {
                alert_fto_warning.setText("نحوه محاسبه :\nسکه مشترک = سکه فالوور * 2");
            }
            else
            {
                alert_fto_warning.setText("نحوه محاسبه :\nسکه فالوور = سکه مشترک / 4");
            }
        }
    }

    /**
     * Shows the three-way menu for coin operations. Each card dismisses this menu before it opens
     * the next dialog, so only one of the dialogs is on screen at a time.
     */
    public void AlertTransModel()
    {
        // There is no positive button. The choice is made by tapping one of the three cards found
        // below.
        alert_trans_model = new MaterialDialog.Builder(MainActivity.activity)
                .customView(R.layout.alert_trans_model, false)
                .show();

        alert_trans_model_tans = alert_trans_model.findViewById(R.id.alert_trans_model_tans);
        alert_trans_model_fto = alert_trans_model.findViewById(R.id.alert_trans_model_fto);
        alert_trans_model_otf = alert_trans_model.findViewById(R.id.alert_trans_model_otf);

        alert_trans_model_tans_title = alert_trans_model.findViewById(R.id.alert_trans_model_tans_title);
        alert_trans_model_fto_title = alert_trans_model.findViewById(R.id.alert_trans_model_fto_title);
        alert_trans_model_otf_title = alert_trans_model.findViewById(R.id.alert_trans_model_otf_title);

        // Only English titles are set here. In Persian mode the titles stay as the layout defines
        // them.
        if(Application.isEnglish())
        {
            alert_trans_model_tans_title.setText("Coin transfer");
            alert_trans_model_fto_title.setText("Convert follower coins to other coin");
            alert_trans_model_otf_title.setText("Convert other coins to follower coin");
        }

        // The transfer dialog opens only after three gates are checked in order: profile picture,
        // post count, follower count. The first gate that fails shows its own toast, and nothing
        // else happens.
        alert_trans_model_tans.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                alert_trans_model.dismiss();

                // Application.hasProfilePicture is written by GET_INFO_USER's success path. Until
                // that request finishes, the gate uses whatever value Application already holds.
                if(Application.hasProfilePicture)
                {
                    // The stored post count is text, and it is parsed with Integer.parseInt on
                    // every tap. For example, "5" passes the 3-post threshold and "2" shows the
                    // minimum-posts toast.
                    if(Integer.parseInt(FuncDatabases.GetLastUser().getPOSTS()) >= 3 )
                    {
                        if(Integer.parseInt(FuncDatabases.GetLastUser().getFOLLOWERS()) >= 0 )
                        {
                            Alert_Trans_Coin();
                        }
                        else
                        {
                            if(Application.isEnglish())
                            {
                                MainActivity.Toast(MainActivity.activity, "You must have at least 0 followers to transfer coins");
                            }
                            else
                            {
                                MainActivity.Toast(MainActivity.activity, "جهت انتقال سکه میبایست دارای حداقل 0 فالوور باشید");
                            }
                        }
                    }
                    else
                    {
                        if(Application.isEnglish())
                        {
                            MainActivity.Toast(MainActivity.activity, "You must have at least 3 post to transfer coins");
                        }
                        else
                        {
                            MainActivity.Toast(MainActivity.activity, "جهت انتقال سکه میبایست دارای حداقل 3 پست باشید");
                        }
                    }
                }
                else
                {
                    if(Application.isEnglish())
                    {
                        MainActivity.Toast(MainActivity.activity, "To transfer coins, you need to put a profile picture for your account");
                    }
                    else
                    {
                        MainActivity.Toast(MainActivity.activity, "جهت انتقال سکه میبایست عکس پروفایل برای حساب خود قرار دهید");
                    }
                }
            }
        });

        alert_trans_model_fto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                alert_trans_model.dismiss();
                // This string must match the one Alert_FTO tests for its formula and the one
                // convert_coin sends as the model. The server's minimum reply is recognised by the
                // same name with _MIN appended.
                Alert_FTO("FOLLOW_TO_OTHER");
            }
        });

        alert_trans_model_otf.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                alert_trans_model.dismiss();
                // This is the other direction string. Alert_FTO shows the division formula for any
                // Model that is not FOLLOW_TO_OTHER, and that includes this one.
                Alert_FTO("OTHER_TO_FOLLOW");
            }
        });
    }

    private void Alert_Trans_Coin()
    {
        // Clears any model ticked in an earlier transfer dialog. The positive callback treats ""
        // as "no model chosen" and refuses to send.
        Modell_Trans = "";
        String txt_ok;
        if(Application.isEnglish())
        {
            txt_ok = "Send";
        }
        else
        {
            txt_ok = "انتقال";
        }

        // The validation runs in a fixed order: recipient username, coin count, coin model, then a
        // self-transfer check. The first failure shows a toast and trans_coin is not called. Only
        // a request that passes all four reaches the server.
        alert_trans_coin = new MaterialDialog.Builder(MainActivity.activity)
                .customView(R.layout.alert_trans_coin, false)
                .positiveText(txt_ok)
                .callback(new MaterialDialog.ButtonCallback()
                {
                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        // Emptiness is tested on the raw text, so a username made only of spaces
                        // passes this check and goes on to the later checks.
                        if(alert_trans_coin_username.getText().toString().equals(""))
                        {
                            if(Application.isEnglish())
                            {
                                MainActivity.Toast(MainActivity.activity, "Please Enter Username");
                            }
                            else
                            {
                                MainActivity.Toast(MainActivity.activity, "وارد کردن نام کاربری دریافت کننده الزامیست !");
                            }
                        }
                        else if(alert_trans_coin_number.getText().toString().equals(""))
                        {
                            if(Application.isEnglish())
                            {
                                MainActivity.Toast(MainActivity.activity, "Please Enter Number Coin");
                            }
                            else
                            {
                                MainActivity.Toast(MainActivity.activity, "وارد کردن تعداد سکه الزامیست !");
                            }
                        }
                        else if(Modell_Trans.equals(""))
                        {
                            if(Application.isEnglish())
                            {
                                MainActivity.Toast(MainActivity.activity, "Please Enter Model Coin");
                            }
                            else
                            {
                                MainActivity.Toast(MainActivity.activity, "انتخاب مدل سکه الزامیست !");
                            }
                        }
                        else if(alert_trans_coin_username.getText().toString().equals(FuncDatabases.GetLastUser().getUSERNAME()))
                        {
                            if(Application.isEnglish())
                            {
                                MainActivity.Toast(MainActivity.activity, "It is not possible to transfer coins for yourself!");
                            }
                            else
                            {
                                MainActivity.Toast(MainActivity.activity, "امکان انتقال سکه برای خود وجود ندارد !");
                            }
                        }
                        else
                        {
                            // The count is sent as the raw typed text. trans_coin parses it with
                            // Integer.parseInt only after an ok reply, when it adjusts the local
                            // balance.
                            trans_coin(alert_trans_coin_username.getText().toString(), alert_trans_coin_number.getText().toString(), Modell_Trans);
                        }
                    }
                })
                .show();

        // All dialog widgets are bound right after show(), before the radio listener is attached
        // and before the balances are written into them.
        alert_trans_coin_other = alert_trans_coin.findViewById(R.id.alert_trans_coin_other);
        alert_trans_coin_follow = alert_trans_coin.findViewById(R.id.alert_trans_coin_follow);
        alert_trans_coin_note = alert_trans_coin.findViewById(R.id.alert_trans_coin_note);
        alert_trans_coin_username = alert_trans_coin.findViewById(R.id.alert_trans_coin_username);
        alert_trans_coin_number = alert_trans_coin.findViewById(R.id.alert_trans_coin_number);
        alert_trans_coin_model_group = alert_trans_coin.findViewById(R.id.alert_trans_coin_model_group);
        alert_trans_coin_model_other = alert_trans_coin.findViewById(R.id.alert_trans_coin_model_other);
        alert_trans_coin_model_follow = alert_trans_coin.findViewById(R.id.alert_trans_coin_model_follow);

        // English labels and hints are applied here. Persian mode keeps the texts from the layout,
        // except for the balance lines set further down.
        if(Application.isEnglish())
        {
            alert_trans_coin_note.setText("Note: The cost of transferring coins is 10 relevant coins");
            alert_trans_coin_model_other.setText("Other Coin");
            alert_trans_coin_model_follow.setText("Follow Coin");

            alert_trans_coin_username.setHint("Username");
            alert_trans_coin_number.setHint("Number Coin");
        }

        // Maps the ticked radio button to the model code that trans_coin sends: "1" for other
        // coins and "0" for follow coins. Any other checked id leaves Modell_Trans unchanged.
        alert_trans_coin_model_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId)
            {
                if (checkedId == R.id.alert_trans_coin_model_other)
                {
                    Modell_Trans = "1";
                }
                else if (checkedId == R.id.alert_trans_coin_model_follow)
                {
                    Modell_Trans = "0";
                }
            }
        });

        // English shows the bare balances. Persian prefixes each balance with its label. Both read
        // the current values from FuncDatabases each time the dialog opens.
        if(Application.isEnglish())
        {
            alert_trans_coin_follow.setText(FuncDatabases.GetLastUser().getCOIN_FOLLOW());
            alert_trans_coin_other.setText(FuncDatabases.GetLastUser().getCOIN_OTHER());
        }
        else
        {
            alert_trans_coin_follow.setText("سکه فالوور : "+ FuncDatabases.GetLastUser().getCOIN_FOLLOW());
            alert_trans_coin_other.setText("سکه مشترک : "+ FuncDatabases.GetLastUser().getCOIN_OTHER());
        }
    }

    /**
     * Public and static, so it can be called without a fragment instance. In this file it is
     * reached from the download card when storage permissions are already granted, or on versions
     * below Android M.
     */
    public static void AfterOkPermissions()
    {
        AlertDlMedia();
    }

    /**
     * Builds the chooser between post and story download. The post button passes model 0 to
     * Alert_Dl and the story button passes model 1.
     */
    public static void AlertDlMedia()
    {
        alert_dl_media = new MaterialDialog.Builder(MainActivity.activity)
                .customView(R.layout.alert_dl_media, false)
                .show();

        alert_dl_media_post = alert_dl_media.findViewById(R.id.alert_dl_media_post);
        alert_dl_media_post_title = alert_dl_media.findViewById(R.id.alert_dl_media_post_title);
        alert_dl_media_story = alert_dl_media.findViewById(R.id.alert_dl_media_story);

        if(Application.isEnglish())
        {
            alert_dl_media_post_title.setText("Downloader Post");
            alert_dl_media_story.setText("Downloader Story");
        }

        // Each button dismisses the chooser before Alert_Dl builds the shared input dialog, so the
        // two dialogs are never shown together.
        alert_dl_media_post.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                alert_dl_media.dismiss();
                Alert_Dl(0);
            }
        });

        alert_dl_media_story.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                alert_dl_media.dismiss();
                Alert_Dl(1);
            }
        });
    }

    /**
     * model 0 asks for a post link and model 1 asks for a username. The dialog has no positive
     * button; the confirm action is the alert_show_text_ok card, whose label is set from txt_ok.
     */
    public static void Alert_Dl(final int model)
    {
        String txt_ok;
        if(Application.isEnglish())
        {
            txt_ok = "Search";
        }
        else
        {
            txt_ok = "جستجو";
        }

        // Reassigns the shared static dialog and its widget fields. Any earlier input dialog's
        // listener reads from these new widgets afterwards.
        alert_input_text = new MaterialDialog.Builder(MainActivity.activity)
                .customView(R.layout.alert_input_text, false)
                .show();

        alert_input_text_text = alert_input_text.findViewById(R.id.alert_input_text_text);
        alert_show_text_ok = alert_input_text.findViewById(R.id.alert_show_text_ok);
        vip_ok_title = alert_input_text.findViewById(R.id.vip_ok_title);
        vip_ok_title.setText(txt_ok);

        alert_show_text_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // With text entered, a post link is reduced by PostMediaLoader.getPathSegment and
                // handed to a new PostMediaLoader. A username goes to GET_INFO_USER_For_STORY,
                // which resolves the user id and then fetches stories. The input dialog stays open
                // in both cases.
                if(!alert_input_text_text.getText().toString().equals(""))
                {
                    if(model == 0)
                    {
                        new PostMediaLoader(MainActivity.activity, PostMediaLoader.getPathSegment(alert_input_text_text.getText().toString()));
                    }
                    else
                    {
                        GET_INFO_USER_For_STORY(alert_input_text_text.getText().toString());
                    }
                }
                else
                {
                    // With empty text, post mode shows a toast, while story mode rewrites the
                    // field's hint as the prompt.
                    if(model == 0)
                    {
                        if(Application.isEnglish())
                        {
                            MainActivity.Toast(MainActivity.activity, "Please Enter Text");
                        }
                        else
                        {
                            MainActivity.Toast(MainActivity.activity, "وارد کردن لینک پست الزامیست !");
                        }
                    }
                    else
                    {
                        if(Application.isEnglish())
                        {
                            alert_input_text_text.setHint("Please Enter Username");
                        }
                        else
                        {
                            alert_input_text_text.setHint("وارد کردن نام کابری الزامیست !");
                        }
                    }
                }
            }
        });

        // The initial hints are set after the listener is attached. The listener only reads the
        // text, so this order does not affect it.
        if(model == 0)
        {
            if(Application.isEnglish())
            {
                alert_input_text_text.setHint("Paste The Post Link Here");
            }
            else
            {
                alert_input_text_text.setHint("لینک پست را وارد کنید");
            }
        }
        else
        {
            if(Application.isEnglish())
            {
                alert_input_text_text.setHint("Please Enter Username");
            }
            else
            {
                alert_input_text_text.setHint("نام کابری را وارد کنید");
            }
        }
    }

    /**
     * Refreshes the stored profile for Username from Instagram and redraws the header. The request
     * runs on a new thread. Each retry calls this method again, which starts another thread.
     * onCreateView calls it with the last user's username each time the view is created.
     */
    public static void GET_INFO_USER(final String Username)
    {
        Log.i("nbwlefksdzf", "send : "+ Username);
        // A new worker thread per call keeps the network request off the UI thread. All view work
        // is posted back through runOnUiThread.
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Error, Exception and Fail all retry through the static Try_GET_INFO_USER
                // counter. Fail retries only when Application.checkLoginExpired returns true for
                // the reply.
                InstagramAPI.getInstagramAPi().usernameinfo(Application.context, Username, new ResAPI()
                {
                    @Override
                    public void Error()
                    {
                        Log.i("nbwlefksdzf", "Error");
                        // Trace with the counter at 0: the first failure makes it 1 and retries,
                        // the second makes it 2 and retries, the third makes it 3 and stops. The
                        // counter is static, so failures from every call share this budget of two
                        // retries.
                        Try_GET_INFO_USER++;
                        if (Try_GET_INFO_USER <= 2)
                        {
                            GET_INFO_USER(Username);
                        }
                    }

                    @Override
                    public void Exception()
                    {
                        Log.i("nbwlefksdzf", "Exception");
                        Try_GET_INFO_USER++;
                        if (Try_GET_INFO_USER <= 2)
                        {
                            GET_INFO_USER(Username);
                        }
                    }

                    @Override
                    public void Successful(final String response)
                    {
                        Log.i("nbwlefksdzf", "Successful : "+ response);
                        // The reply is parsed only when Application.checkLoginExpired returns true
                        // for it.
                        if (Application.checkLoginExpired(MainActivity.activity, response))
                        {
                            // Parsing and storing run on the UI thread together with the header
                            // update, because the last steps write home_username and home_avatar.
                            MainActivity.activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {

                                        // The reply must hold a "user" object with the keys read
                                        // below. A missing key throws inside the try, which skips
                                        // the remaining steps, while the Update calls made before
                                        // that key stay written.
                                        JSONObject json = new JSONObject(response);

                                        JSONObject user_json = json.getJSONObject("user");

                                        Log.i("nbwlefksdzf", user_json.toString());

                                        Log.i("ProfileDetail", user_json.toString());
                                        // Every value is stored as text. The follower and post
                                        // counts are parsed later with Integer.parseInt by the
                                        // transfer and gift-code gates.
                                        FuncDatabases.Update("FULL_NAME", user_json.getString("full_name"));
                                        FuncDatabases.Update("USERNAME", user_json.getString("username"));
                                        FuncDatabases.Update("PIC", user_json.getString("profile_pic_url"));

                                        FuncDatabases.Update("FOLLOWERS", user_json.getString("follower_count"));
                                        FuncDatabases.Update("FOLLOWINGS", user_json.getString("following_count"));
                                        FuncDatabases.Update("POSTS", user_json.getString("media_count"));

                                        FuncDatabases.Update("BIO", user_json.getString("biography"));

                                        // hasProfilePicture is true only when the account has a real
                                        // profile picture. The coin transfer and gift code dialogs
                                        // check it before going on.
                                        Application.hasProfilePicture = !user_json.getBoolean("has_anonymous_profile_picture");
                                        // The header name is read back from the database after the
                                        // Update calls, not from the JSON, so it shows exactly
                                        // what was stored.
                                        home_username.setText(FuncDatabases.GetLastUser().getUSERNAME());
                                        // Application.isPrivate takes the account's private flag.
                                        Application.isPrivate = user_json.getBoolean("is_private");

                                        // Loads the newly stored picture URL into the header
                                        // avatar. An exception here is caught by the surrounding
                                        // try along with the JSON errors.
                                        Picasso.get().load(FuncDatabases.GetLastUser().getPIC()).into(home_avatar);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void Fail(final String response)
                    {
                        // Logs the failure body, then retries under the same shared counter, but
                        // only when checkLoginExpired returns true.
                        Log.i("nbwlefksdzf", "Fail : "+ response);
                        if (Application.checkLoginExpired(MainActivity.activity, response))
                        {
                            Try_GET_INFO_USER++;
                            if (Try_GET_INFO_USER <= 2)
                            {
                                GET_INFO_USER(Username);
                            }
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * The retry counter shared by every GET_INFO_USER call. Each failed attempt increments it, and
     * a retry runs only while it is 2 or below.
     */
    public static int Try_GET_INFO_USER = 0;

    /**
     * Two-step story lookup. It shows the wait dialog, resolves the username to its numeric id
     * with usernameinfo, and then hands that id to GetStory. Every failure path here dismisses the
     * wait dialog and shows a toast.
     */
    public static void GET_INFO_USER_For_STORY(final String Username)
    {
        final Thread thread;

        // wait.show is posted to the UI thread, so this method can be called from any thread. The
        // request thread below starts without waiting for that post to run.
        MainActivity.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                wait.show();
            }
        });

        // The usernameinfo call runs on its own thread. Its callbacks post to the UI thread before
        // touching wait or showing toasts.
        thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                InstagramAPI.getInstagramAPi().usernameinfo(Application.context, Username, new ResAPI()
                {
                    @Override
                    public void Error()
                    {
                        // Error and Exception both close the wait dialog and show the same
                        // story-fetch error text.
                        MainActivity.activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                wait.dismiss();
                                MainActivity.Toast(MainActivity.activity, "خطا در دریافت استوری !");
                            }
                        });
                    }

                    @Override
                    public void Exception()
                    {
                        MainActivity.activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                wait.dismiss();
                                MainActivity.Toast(MainActivity.activity, "خطا در دریافت استوری !");
                            }
                        });
                    }

                    @Override
                    public void Successful(final String response)
                    {
                        // As in GET_INFO_USER, the reply is used only when checkLoginExpired
                        // returns true.
                        if (Application.checkLoginExpired(MainActivity.activity, response))
                        {
                            try
                            {
                                JSONObject json = new JSONObject(response);

                                JSONObject user_json = json.getJSONObject("user");
                                // The pk is read with getString, so a numeric id in the JSON
                                // arrives as text for GetStory's request.
                                final String userid = user_json.getString("pk");

                                // This path does not dismiss the wait dialog. GetStory dismisses
                                // it on each of its outcomes.
                                GetStory(userid);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                // A parse failure is routed to this callback's own Error, which
                                // dismisses the wait dialog and shows the error toast on the UI
                                // thread.
                                Error();
                            }
                        }
                    }

                    @Override
                    public void Fail(final String response)
                    {
                        // Fail shows the no-such-user message after closing the wait dialog, but
                        // only when checkLoginExpired returns true.
                        if (Application.checkLoginExpired(MainActivity.activity, response))
                        {
                            MainActivity.activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    wait.dismiss();
                                    MainActivity.Toast(MainActivity.activity, "چنین کاربری وجود ندارد !");
                                }
                            });
                        }
                    }
                });
            }
        });
        thread.start();
    }

    public static void GetStory(final String userid)
    {
        // hash_story is replaced, not cleared, before each fetch. items_story is sized from it
        // once every item is parsed.
        hash_story = new ArrayList<HashMap<String, Object>>();

        // The stories request runs on a worker thread. On success it fills hash_story there and
        // then posts the screen change to the UI thread.
        final Thread thread;

        thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // All four callbacks end in exactly one of three outcomes: the Story screen opens,
                // the private-page toast shows, or Error's toast shows. Each outcome dismisses the
                // wait dialog.
                InstagramAPI.getInstagramAPi().stories(Application.context, userid, new ResAPI()
                {
                    @Override
                    public void Successful(String response)
                    {
                        try
                        {
                            JSONObject json = new JSONObject(response);

                            // Example: items holding a photo and then a video give two maps with
                            // IDs "0" and "1". The first has Model 1 and Video "", and the second
                            // has Model 2 and the first video_versions URL. An item of any other
                            // media type is stored without a Video key.
                            final JSONArray json_arr = json.getJSONArray("items");
                            final int len = json_arr.length();
                            for (int i = 0; i < len; i++)
                            {
                                JSONObject j = json_arr.getJSONObject(i);
                                HashMap<String, Object> item = new HashMap<String, Object>();
                                item.put("ID", String.valueOf(i));
                                // image_versions2 is read as text and re-parsed, which works when
                                // the field is a nested object. UrlFullHD and UrlHD both take the
                                // URL of the first candidate.
                                item.put("UrlFullHD", new JSONObject(j.getString("image_versions2")).getJSONArray("candidates").getJSONObject(0).getString("url"));
                                item.put("UrlHD", new JSONObject(j.getString("image_versions2")).getJSONArray("candidates").getJSONObject(0).getString("url"));
                                // media_type is stored as an Integer under Model, and it also
                                // selects how the Video entry is filled below.
                                item.put("Model", j.getInt("media_type"));
                                if (j.getInt("media_type") == 1)
                                {
                                    item.put("Video", "");
                                }
                                else if (j.getInt("media_type") == 2)
                                {
                                    item.put("Video", j.getJSONArray("video_versions").getJSONObject(0).getString("url"));
                                }
                                hash_story.add(item);
                            }
                            // Sized from the finished list, so its length always equals the number
                            // of parsed items. Its slots are left null.
                            items_story = new String[hash_story.size()];

                            // The story screen opens only after every item is parsed. A JSON error
                            // in any item skips the whole screen and closes the wait dialog with
                            // an error.
                            MainActivity.activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // The wait dialog is closed before Story starts, and the fade
                                    // transition is applied to that start.
                                    wait.dismiss();
                                    Intent i = new Intent(MainActivity.activity, Story.class);
                                    MainActivity.activity.startActivity(i);
                                    MainActivity.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                }
                            });
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                            Error();
                        }
                    }

                    @Override
                    public void Fail(String response)
                    {
                        // The not-authorized reply says the page is private. Other failures,
                        // Error and Exception close the wait dialog that GET_INFO_USER_For_STORY
                        // opened with an error.
                        if(response.contains("Not authorized to view user"))
                        {
                            // Closes the wait dialog, then shows the private-page message in the
                            // current language.
                            MainActivity.activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    wait.dismiss();
                                    if(Application.isEnglish())
                                    {
                                        MainActivity.Toast(MainActivity.activity, "Page Is Private !");
                                    }
                                    else
                                    {
                                        MainActivity.Toast(MainActivity.activity, "پیج مورد نظر قفل میباشد جهت نمایش پست های این کاربر ، آن را فالو کنید");
                                    }
                                }
                            });
                        }
                        else
                        {
                            // Any other failure body falls through to Error's generic story-fetch
                            // toast.
                            Error();
                        }
                    }

                    @Override
                    public void Error()
                    {
                        MainActivity.activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                wait.dismiss();
                                MainActivity.Toast(MainActivity.activity, "خطا در دریافت استوری !");
                            }
                        });
                    }

                    @Override
                    public void Exception()
                    {
                        // Exceptions share Error's handling: the wait dialog is dismissed and the
                        // error toast is shown.
                        Error();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Builds the shared input dialog for a gift code. No request is sent until the profile-picture
     * gate, the 3-post gate and a non-empty code have all passed.
     */
    private void Alert_Code_Gift()
    {
        String txt_ok;
        if(Application.isEnglish())
        {
            txt_ok = "Check";
        }
        else
        {
            txt_ok = "بررسی";
        }

        // This replaces the static input dialog and rebinds its widget fields, just as Alert_Dl
        // and Alert_Search_User do.
        alert_input_text = new MaterialDialog.Builder(MainActivity.activity)
                .customView(R.layout.alert_input_text, false)
                .show();

        alert_input_text_text = alert_input_text.findViewById(R.id.alert_input_text_text);
        alert_show_text_ok = alert_input_text.findViewById(R.id.alert_show_text_ok);
        vip_ok_title = alert_input_text.findViewById(R.id.vip_ok_title);
        vip_ok_title.setText(txt_ok);

        alert_show_text_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The checks run in order: profile picture, then a stored post count of at least
                // 3, then a non-empty code. The first failure shows its own toast and nothing is
                // sent.
                if(Application.hasProfilePicture)
                {
                    if(Integer.parseInt(FuncDatabases.GetLastUser().getPOSTS()) >= 3 )
                    {
                        // The code is sent exactly as typed. CheckCodeGift shows wait and posts it
                        // to the server.
                        if(!alert_input_text_text.getText().toString().equals(""))
                        {
                            CheckCodeGift(alert_input_text_text.getText().toString());
                        }
                        else
                        {

                            if(Application.isEnglish())
                            {
                                MainActivity.Toast(MainActivity.activity, "Please Enter Username");
                            }
                            else
                            {
                                MainActivity.Toast(MainActivity.activity, "وارد کردن کد هدیه الزامیست !");
                            }
                        }
                    }
                    else
                    {
                        if(Application.isEnglish())
                        {
                            MainActivity.Toast(MainActivity.activity, "To use gift code, you must have at least 10 3 posts");
                        }
                        else
                        {
                            MainActivity.Toast(MainActivity.activity, "جهت استفاده از کد هدیه میبایست دارای حداقل 3 پست باشید");
                        }
                    }
                }
                else
                {
                    if(Application.isEnglish())
                    {
                        MainActivity.Toast(MainActivity.activity, "To use gift code, you must enter a profile picture for your account");
                    }
                    else
                    {
                        MainActivity.Toast(MainActivity.activity, "جهت استفاده از کد هدیه میبایست عکس پروفایل برای حساب خود قرار دهید");
                    }
                }
            }
        });

        if(Application.isEnglish())
        {
            alert_input_text_text.setHint("Paste Your Code Here");
        }
    }

    /**
     * Asks for a username and opens the Profile screen for that user with Who set to "He". The
     * input dialog stays open behind the new screen.
     */
    private void Alert_Search_User()
    {
        String txt_ok;

        if(Application.isEnglish())
        {
            txt_ok = "Search";
        }
        else
        {
            txt_ok = "جستجو";
        }

        alert_input_text = new MaterialDialog.Builder(MainActivity.activity)
                .customView(R.layout.alert_input_text, false)
                .show();

        alert_input_text_text = alert_input_text.findViewById(R.id.alert_input_text_text);
        alert_show_text_ok = alert_input_text.findViewById(R.id.alert_show_text_ok);
        vip_ok_title = alert_input_text.findViewById(R.id.vip_ok_title);
        vip_ok_title.setText(txt_ok);

        // The confirm card checks only that the text is non-empty. Whether the account exists is
        // left to the Profile screen.
        alert_show_text_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(!alert_input_text_text.getText().toString().equals(""))
                {
                    // startActivity is the Fragment's own method, so the fragment must still be
                    // attached when the card is tapped.
                    Intent i = new Intent(MainActivity.activity, Profile.class);
                    i.putExtra("Username", alert_input_text_text.getText().toString());
                    i.putExtra("Who", "He");
                    startActivity(i);
                    MainActivity.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                else
                {
                    if(Application.isEnglish())
                    {
                        MainActivity.Toast(MainActivity.activity, "Please Enter Username");
                    }
                    else
                    {
                        MainActivity.Toast(MainActivity.activity, "وارد کردن نام کاربری کاربر الزامیست !");
                    }
                }
            }
        });
    }

    /**
     * Opens the system share chooser with a text message chosen by Application.zeroText. The
     * values "0" and "3" both send the same message field. Any value other than the four listed
     * adds no EXTRA_TEXT and sends only the subject.
     */
    private void Share()
    {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The message is chosen here and the subject is added after it, so every branch ends with
        // the same subject and chooser.
        if (Application.zeroText.equals("0"))
        {
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, Application.cafebazaarMessage);
        }
        else if (Application.zeroText.equals("1"))
        {
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, Application.myketMessage);
        }
        else if (Application.zeroText.equals("4"))
        {
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, Application.shareText);
        }
        else if (Application.zeroText.equals("3"))
        {
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, Application.cafebazaarMessage);
        }
        // The subject is always the app_name_english string resource, whatever the current
        // language.
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name_english));
        if(Application.isEnglish())
        {
            startActivity(Intent.createChooser(sharingIntent, "Share"));
        }
        else
        {
            startActivity(Intent.createChooser(sharingIntent, "اشتراک گذاری"));
        }
    }

    /**
     * Runs in a fixed order: inflate the language layout, bind views, set the English texts and
     * build wait, fill the header from the database, start the GET_INFO_USER refresh, wire every
     * card, then return the view. The static methods that use wait or the header views depend on
     * this having run.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The English build uses the mirrored layout. Both layouts must contain every id looked up
        // below, because the views found are used directly.
        if(Application.isEnglish())
        {
            rootView = inflater.inflate(R.layout.frag_main_home_mirror, container, false);
        }
        else
        {
            rootView = inflater.inflate(R.layout.frag_main_home, container, false);
        }
        // context comes from the inflated view and is stored on the field declared above.
        context = rootView.getContext();

        // The typography image is swapped to match the language, just as the layout is.
        ImageView typography = rootView.findViewById(R.id.typography);
        if(Application.isEnglish())
        {
            typography.setImageResource(R.drawable.typography_en);
        }
        else
        {
            typography.setImageResource(R.drawable.typography_fa);
        }

        // Switches the pager to page 1 and repaints the bottom navigation by hand to match. Tab 2
        // gets its selected icon and the orange text, while tabs 1, 4 and 5 get their plain icon
        // and black text.
        rootView.findViewById(R.id.go_to_shop).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The pager page is changed first. The icon and text changes below only restyle
                // the bar and do not move the pager.
                MainActivity.pager.setCurrentItem(1);
                MainActivity.bottomnav_tab1_ic2.setVisibility(View.GONE);
                MainActivity.bottomnav_tab2_ic2.setVisibility(View.VISIBLE);
                MainActivity.bottomnav_tab4_ic2.setVisibility(View.GONE);
                MainActivity.bottomnav_tab5_ic2.setVisibility(View.GONE);

                MainActivity.bottomnav_tab1_ic.setVisibility(View.VISIBLE);
                MainActivity.bottomnav_tab2_ic.setVisibility(View.GONE);
                MainActivity.bottomnav_tab4_ic.setVisibility(View.VISIBLE);
                MainActivity.bottomnav_tab5_ic.setVisibility(View.VISIBLE);

                MainActivity.bottomnav_tab1_txt.setTextColor(Color.parseColor("#000000"));
                MainActivity.bottomnav_tab2_txt.setTextColor(Color.parseColor("#FF7840"));
                MainActivity.bottomnav_tab4_txt.setTextColor(Color.parseColor("#000000"));
                MainActivity.bottomnav_tab5_txt.setTextColor(Color.parseColor("#000000"));
            }
        });

        //<editor-fold desc="Find Views">
        home_coins_follow_txt = rootView.findViewById(R.id.home_coins_follow_txt);
        home_coin_other_txt = rootView.findViewById(R.id.home_coin_other_txt);

        home_trans_coin_title = rootView.findViewById(R.id.home_trans_coin_title);
        home_dl_media_title = rootView.findViewById(R.id.home_dl_media_title);
        home_amar_title = rootView.findViewById(R.id.home_amar_title);
        home_sefareshat_title = rootView.findViewById(R.id.home_sefareshat_title);
        home_about_title = rootView.findViewById(R.id.home_about_title);
        home_gift_code_title = rootView.findViewById(R.id.home_gift_code_title);
        home_messages_title = rootView.findViewById(R.id.home_messages_title);
        home_vote_title = rootView.findViewById(R.id.home_vote_title);
        home_sell_coin_title = rootView.findViewById(R.id.home_sell_coin_title);
        home_messages_count = rootView.findViewById(R.id.home_messages_count);

        home_trans_coin_desc = rootView.findViewById(R.id.home_trans_coin_desc);
        home_dl_media_desc = rootView.findViewById(R.id.home_dl_media_desc);
        home_amar_desc = rootView.findViewById(R.id.home_amar_desc);
        home_sefareshat_desc = rootView.findViewById(R.id.home_sefareshat_desc);
        home_about_desc = rootView.findViewById(R.id.home_about_desc);
        home_gift_code_desc = rootView.findViewById(R.id.home_gift_code_desc);
        home_messages_desc = rootView.findViewById(R.id.home_messages_desc);
        home_vote_desc = rootView.findViewById(R.id.home_vote_desc);
        home_sell_coin_desc = rootView.findViewById(R.id.home_sell_coin_desc);

        home_action_plus_txt = rootView.findViewById(R.id.home_action_plus_txt);
        home_action_manfi_txt = rootView.findViewById(R.id.home_action_manfi_txt);
        home_add_acc = rootView.findViewById(R.id.home_add_acc);

        // The add-account link moves the pager to page 0.
        home_add_acc.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MainActivity.pager.setCurrentItem(0);
            }
        });

        // English texts are set in code. Persian mode keeps the texts from the layout, so only the
        // wait dialog is built in its else branch.
        if(Application.isEnglish())
        {
            home_action_plus_txt.setText("Coins added");
            home_action_manfi_txt.setText("Coins deducted");
            home_add_acc.setText("Add new account");

            home_coins_follow_txt.setText("Follow Coin");
            home_coin_other_txt.setText("Other Coin");

            home_trans_coin_title.setText("Send Coin");
            home_dl_media_title.setText("Download Media");
            home_amar_title.setText("Analyze");
            home_sefareshat_title.setText("Orders");
            home_about_title.setText("Contact support");
            home_gift_code_title.setText("Gift Code");
            home_messages_title.setText("Messages System");
            home_vote_title.setText("Submit Vote");
            home_sell_coin_title.setText("Sell Coin");

            home_trans_coin_desc.setText("Transfer coins from your account to another account");
            home_dl_media_desc.setText("Download the content of the post you want");
            home_amar_desc.setText("Statistics of the social status of your account");
            home_sefareshat_desc.setText("The latest instant status of your orders");
            home_about_desc.setText("Contact technical support and contact methods");
            home_gift_code_desc.setText("Receive amazing prizes with gift codes");
            home_messages_desc.setText("Notifications sent by the system administrator");
            home_vote_desc.setText("Support us by Send vote");
            home_sell_coin_desc.setText("Sell coins directly to us");

            // Both branches build the same non-cancelable progress dialog, differing only in text.
            // Because cancelable is false, only code that calls dismiss can close it once it is
            // shown.
            wait = new MaterialDialog.Builder(MainActivity.activity)
                    .content("Please Wait ...")
                    .progress(true, 0)
                    .cancelable(false)
                    .build();
        }
        else
        {
            wait = new MaterialDialog.Builder(MainActivity.activity)
                    .content("لطفا صبر کنید ...")
                    .progress(true, 0)
                    .cancelable(false)
                    .build();
        }

        home_avatar = rootView.findViewById(R.id.home_avatar);
        home_username = rootView.findViewById(R.id.home_username);
        home_coins_follow = rootView.findViewById(R.id.home_coins_follow);
        home_coins_other = rootView.findViewById(R.id.home_coins_other);
        home_action_manfi = rootView.findViewById(R.id.home_action_manfi);
        home_action_plus = rootView.findViewById(R.id.home_action_plus);
        home_action_plus_card = rootView.findViewById(R.id.home_action_plus_card);
        home_action_manfi_card = rootView.findViewById(R.id.home_action_manfi_card);
        // These totals are copied once, when the view is created. onResume refreshes the balances
        // and username but not these two values.
        home_action_plus.setText(MainActivity.ActionPlus);
        home_action_manfi.setText(MainActivity.ActionManfi);

        // Opens the Actions screen with Model 1 for coins added. The deducted card below passes 0.
        home_action_plus_card.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(MainActivity.activity, Actions.class);
                i.putExtra("Model", 1);
                startActivity(i);
                MainActivity.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        home_action_manfi_card.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(MainActivity.activity, Actions.class);
                i.putExtra("Model", 0);
                startActivity(i);
                MainActivity.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        home_trans_coin = rootView.findViewById(R.id.home_trans_coin);
        home_dl_media = rootView.findViewById(R.id.home_dl_media);
        home_amar = rootView.findViewById(R.id.home_amar);
        home_messages = rootView.findViewById(R.id.home_messages);
        home_gift_code = rootView.findViewById(R.id.home_gift_code);
        home_sefareshat = rootView.findViewById(R.id.home_sefareshat);
        home_about = rootView.findViewById(R.id.home_about);
        home_vote = rootView.findViewById(R.id.home_vote);
        home_change_language = rootView.findViewById(R.id.home_change_language);
        home_sell_coin = rootView.findViewById(R.id.home_sell_coin);

        // The messages and gift-code cards are made visible here whatever the layouts set.
        home_messages.setVisibility(View.VISIBLE);
        home_gift_code.setVisibility(View.VISIBLE);
        //</editor-fold>

        //<editor-fold desc="Variables">
        home_username.setText(FuncDatabases.GetLastUser().getUSERNAME());
        // The stored values fill the header at once. GET_INFO_USER then refreshes the name and
        // avatar asynchronously once its reply arrives.
        home_coins_follow.setText(FuncDatabases.GetLastUser().getCOIN_FOLLOW());
        home_coins_other.setText(FuncDatabases.GetLastUser().getCOIN_OTHER());

        try
        {
            // Building the Picasso request can throw, for example on an unusable stored picture
            // value. The exception is only logged, and the avatar keeps its layout image.
            Picasso.get().load(FuncDatabases.GetLastUser().getPIC()).into(home_avatar);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Tapping the avatar opens the Profile screen for the current user with Who set to "Me",
        // unlike the "He" used by the search dialog.
        home_avatar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(MainActivity.activity, Profile.class);
                i.putExtra("Username", FuncDatabases.GetLastUser().getUSERNAME());
                i.putExtra("Who", "Me");
                startActivity(i);
                MainActivity.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        // Starts the network refresh on every view creation. Its failures go through the shared
        // retry counter.
        GET_INFO_USER(FuncDatabases.GetLastUser().getUSERNAME());
        //</editor-fold>

        //<editor-fold desc="Cards OnClick">
        home_trans_coin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // AlertTransModel builds the three-way menu. The gates for a transfer are applied
                // only after a choice is made there.
                AlertTransModel();
            }
        });

        home_dl_media.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // On Android M and later, if either storage permission is missing, both are
                // requested together with request code 1 on MainActivity.activity and the dialog
                // is not opened from here. The dialog opens directly only when both are already
                // granted, or below M.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (ContextCompat.checkSelfPermission(MainActivity.activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        // The READ and WRITE branches make the same request. Two branches exist so
                        // that a missing WRITE grant also triggers a request when READ is already
                        // granted.
                        ActivityCompat.requestPermissions(MainActivity.activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                    else if (ContextCompat.checkSelfPermission(MainActivity.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(MainActivity.activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                    else
                    {
                        // Both permissions are held, so the media chooser opens at once.
                        AfterOkPermissions();
                    }
                }
                else
                {
                    AfterOkPermissions();
                }
            }
        });

        // The analysis, orders, sell and about cards each start their activity with the same fade
        // transition.
        home_amar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(MainActivity.activity, Amar.class);
                startActivity(i);
                MainActivity.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        home_gift_code.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Alert_Code_Gift();
            }
        });

        home_messages.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Remember how many messages have been seen
                SharedPreferences.Editor editor = Application.preferences.edit();
                // The current total is stored as text under Message_Count. commit writes it
                // synchronously, so the CheckCountMessage call right after reads the new value.
                // With Message_Count at 12 this saves "12", 12 > 12 is false, and the badge hides.
                editor.putString("Message_Count", String.valueOf(MainActivity.Message_Count));
                editor.commit();

                // The badge is refreshed before My_Messages opens, so it is already cleared when
                // the user comes back.
                CheckCountMessage();

                Intent i = new Intent(MainActivity.activity, My_Messages.class);
                startActivity(i);
                MainActivity.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        // Sets the badge from the saved count when the view is first built.
        CheckCountMessage();

        home_sefareshat.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(MainActivity.activity, Sefaresh.class);
                startActivity(i);
                MainActivity.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        home_sell_coin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(MainActivity.activity, SellCoinActivity.class);
                startActivity(i);
                MainActivity.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        home_about.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(MainActivity.activity, About.class);
                startActivity(i);
                MainActivity.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        home_change_language.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The language dialog is opened on the activity with true as its second argument.
                Start.AlertSelectLanguage(MainActivity.activity, true);
            }
        });

        home_vote.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens a store page chosen by Application.zeroText. The values "0" and "3" build
                // the same edit intent bound to one store package. Each attempt is wrapped in try,
                // so a missing store app only logs the exception. Values other than the four
                // listed do nothing.
                if (Application.zeroText.equals("0"))
                {
                    try
                    {
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setData(Uri.parse("bazaar://details?id=ir.ixnotix.instasmartfull"));
                        intent.setPackage("com.farsitel.bazaar");
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (Application.zeroText.equals("1"))
                {
                    try
                    {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("myket://comment?id=ir.ixnotix.instasmartfull"));
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (Application.zeroText.equals("4"))
                {
                    try
                    {
                        // The "4" branch opens an https store link with ACTION_VIEW and no fixed
                        // package, so the system picks the handler.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ir.ixnotix.instasmartfull&hl=fa"));
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (Application.zeroText.equals("3"))
                {
                    try
                    {
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setData(Uri.parse("bazaar://details?id=ir.ixnotix.instasmartfull"));
                        intent.setPackage("com.farsitel.bazaar");
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
        //</editor-fold>

        return rootView;
    }

    /**
     * Static so any thread or screen can refresh the badge. The work is posted to the UI thread
     * because it writes home_messages_count.
     */
    public static void CheckCountMessage()
    {
        // The try catches an unparsable saved count, in which case the badge keeps its current
        // state.
        MainActivity.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The seen count is stored as a string; before anything is saved it counts as
                    // 0. For example, 12 messages with 9 saved shows "3".
                    if(MainActivity.Message_Count > Integer.parseInt(Application.preferences.getString("Message_Count", "0")))
                    {
                        // The badge shows the number of messages not yet seen and hides when
                        // nothing is new.
                        home_messages_count.setVisibility(View.VISIBLE);
                        home_messages_count.setText(""+ (MainActivity.Message_Count - Integer.parseInt(Application.preferences.getString("Message_Count", "0"))));
                    }
                    else
                    {
                        home_messages_count.setVisibility(View.GONE);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume()
    {
        // The superclass call comes first, as Fragment lifecycle methods require.
        super.onResume();

        // Re-reads the balances and username from the database on every return to this screen, so
        // changes saved elsewhere (such as after get_profile) show up. The action totals and the
        // avatar are not refreshed here.
        home_coins_follow.setText(FuncDatabases.GetLastUser().getCOIN_FOLLOW());
        home_coins_other.setText(FuncDatabases.GetLastUser().getCOIN_OTHER());

        home_username.setText(FuncDatabases.GetLastUser().getUSERNAME());
    }

    /**
     * Posts a coin transfer and handles its reply. The caller has already validated the input. The
     * local balance changes only after an ok reply, and every known reply closes the wait dialog.
     */
    public void trans_coin(final String Username, final String Number, final String Model)
    {
        // wait is shown on the calling thread, which is the UI thread when called from the
        // dialog's button callback.
        wait.show();

        // The request goes to trans_coin.php under Application.baseUrl with a 20-second timeout. A
        // timeout arrives in the callback as a non-null exception.
        String url = Application.baseUrl + "trans_coin.php";
        AsyncHttpRequest request = new AsyncHttpPost(url);
        request.setTimeout(20000);
        MultipartFormDataBody params = new MultipartFormDataBody();

        // me is the current user's id, he is the recipient username as typed, coin is the raw
        // count text, and model is "0" or "1" from the radio group. Hash, Version and AndroidID go
        // with it unchanged.
        params.addStringPart("me", FuncDatabases.GetLastUser().getUSERID());
        params.addStringPart("Hash", Application.userHash);
        params.addStringPart("he", Username);
        params.addStringPart("coin", Number);
        params.addStringPart("model", Model);
        params.addStringPart("Version", String.valueOf(66));
        params.addStringPart("AndroidID", Application.getAndroidId());

        request.setBody(params);
        // The callback does not touch views directly. Every branch that changes the UI posts a
        // Runnable to the UI thread.
        AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback()
        {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse result, String response)
            {
                // A transport failure shows the generic transfer error and prints the stack trace.
                // The balances are left unchanged.
                if (e != null)
                {
                    MainActivity.activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            wait.dismiss();
                            if(Application.isEnglish())
                            {
                                MainActivity.Toast(MainActivity.activity, "Error Send Coin !");
                            }
                            else
                            {
                                MainActivity.Toast(MainActivity.activity, "خطا در انتقال سکه !");
                            }
                        }
                    });
                    e.printStackTrace();
                }
                else
                {
                    // Each reply is compared with and without a leading U+FEFF byte order mark, so
                    // both forms of the same word match.
                    if(response.equals("\uFEFFok") || response.equals("ok"))
                    {
                        MainActivity.activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                wait.dismiss();
                                if(Application.isEnglish())
                                {
                                    MainActivity.Toast(MainActivity.activity, "Coin Send");
                                }
                                else
                                {
                                    MainActivity.Toast(MainActivity.activity, "سکه با موفقیت به کاربر مورد نظر منتقل گردید");
                                }

                                // Only the balance of the chosen model is reduced, by the sent
                                // count plus the 10-coin cost shown in the dialog's note. Example:
                                // COIN_FOLLOW "200", Number "50" and Model "0" store "140".
                                if(Model.equals("0"))
                                {
                                    // Reads the current stored balance, subtracts, and writes the
                                    // result back as text through FuncDatabases.Update.
                                    FuncDatabases.Update("COIN_FOLLOW", String.valueOf(Integer.parseInt(FuncDatabases.GetLastUser().getCOIN_FOLLOW()) - (Integer.parseInt(Number) + 10)));
                                }
                                else if(Model.equals("1"))
                                {
                                    FuncDatabases.Update("COIN_OTHER", String.valueOf(Integer.parseInt(FuncDatabases.GetLastUser().getCOIN_OTHER()) - (Integer.parseInt(Number) + 10)));
                                }

                                // The header is redrawn from the database after the Update, so it
                                // shows the value just written.
                                home_coins_follow.setText(FuncDatabases.GetLastUser().getCOIN_FOLLOW());
                                home_coins_other.setText(FuncDatabases.GetLastUser().getCOIN_OTHER());
                            }
                        });

                    }
                    else if(response.equals("\uFEFFno") || response.equals("no"))
                    {
                        MainActivity.activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                wait.dismiss();
                                if(Application.isEnglish())
                                {
                                    MainActivity.Toast(MainActivity.activity, "Error Send Coin !");
                                }
                                else
                                {
                                    MainActivity.Toast(MainActivity.activity, "خطا در انتقال سکه !");
                                }
                            }
                        });
                    }
                    else if(response.equals("\uFEFFno_seke") || response.equals("no_seke"))
                    {
                        MainActivity.activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                wait.dismiss();
                                if(Application.isEnglish())
                                {
                                    MainActivity.Toast(MainActivity.activity, "You Have Not Coin !");
                                }
                                else
                                {
                                    MainActivity.Toast(MainActivity.activity, "سکه کافی ندارید !");
                                }
                            }
                        });
                    }
                    else if(response.equals("\uFEFFblock") || response.equals("block"))
                    {
                        MainActivity.activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                wait.dismiss();
                                if(Application.isEnglish())
                                {
                                    MainActivity.Toast(MainActivity.activity, "Please reopen application");
                                }
                                else
                                {
                                    MainActivity.Toast(MainActivity.activity, "خطایی در دریافت اطلاعات پیش آمده ! لطفا یک بار برنامه را باز و بسته کنید");
                                }
                            }
                        });
                    }
                    else if(response.equals("\uFEFFno_user") || response.equals("no_user"))
                    {
                        MainActivity.activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                wait.dismiss();
                                if(Application.isEnglish())
                                {
                                    MainActivity.Toast(MainActivity.activity, "Wrong Username !");
                                }
                                else
                                {
                                    MainActivity.Toast(MainActivity.activity, "چنین کاربری جهت انتقال سکه در برنامه وجود ندارد !");
                                }
                            }
                        });
                    }
                    else if(response.contains("wrong_androidid"))
                    {
                        // wrong_androidid is matched with contains rather than equals, so extra
                        // text around the marker still selects this branch.
                        MainActivity.activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if(Application.isEnglish())
                                {
                                    MainActivity.Toast(MainActivity.activity, "Error Send Coin !");
                                }
                                else
                                {
                                    MainActivity.Toast(MainActivity.activity, "خطا در انتقال سکه !");
                                }
                                wait.dismiss();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Redeems a gift code. It posts id, Hash, key and Version to gift_get.php with a 20-second
     * timeout and branches on the reply text.
     */
    public void CheckCodeGift(final String Code_)
    {
        // wait is shown before the request is built. Every branch of the callback dismisses it.
        wait.show();

        String url = Application.baseUrl + "gift_get.php";
        AsyncHttpRequest request = new AsyncHttpPost(url);
        request.setTimeout(20000);
        MultipartFormDataBody params = new MultipartFormDataBody();

        // id is the current user's id and key is the code exactly as typed in the input dialog.
        params.addStringPart("id", FuncDatabases.GetLastUser().getUSERID());
        params.addStringPart("Hash", Application.userHash);
        params.addStringPart("key", Code_);
        params.addStringPart("Version", String.valueOf(66));

        request.setBody(params);
        // As in trans_coin, the callback posts every UI change to the UI thread.
        AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback()
        {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse result, final String response)
            {
                // A transport failure closes wait, shows an error toast and prints the stack
                // trace.
                if (e != null)
                {
                    MainActivity.activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            wait.dismiss();
                            if(Application.isEnglish())
                            {
                            MainActivity.Toast(MainActivity.activity, "Error Set Inviter !");
                        }
                            else
                        {
                            MainActivity.Toast(MainActivity.activity, "خطا در ثبت معرف !");
                        }
                        }
                    });
                    e.printStackTrace();
                }
                else
                {
                    // Both markers are tested with contains, in order: a reply containing "null"
                    // counts as a wrong code even if it also contains "masraf". Any reply with
                    // neither marker is treated as success.
                    if(response.contains("null")) //Or contains uFEFFnull
                    {
                        MainActivity.activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                wait.dismiss();
                                if(Application.isEnglish())
                                {
                                    MainActivity.Toast(MainActivity.activity, "Wrong Code !");
                                }
                                else
                                {
                                    MainActivity.Toast(MainActivity.activity, "کد هدیه مورد نظر اشتباه است");
                                }
                            }
                        });
                    }
                    else if(response.contains("masraf")) //Or contains uFEFFmasraf
                    {
                        MainActivity.activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    wait.dismiss();
                                    if(Application.isEnglish())
                                {
                                    MainActivity.Toast(MainActivity.activity, "The code is consumed");
                                }
                                else
                                {
                                    MainActivity.Toast(MainActivity.activity, "کد هدیه مورد نظر از پیش استفاده شده است");
                                }
                            }
                        });
                    }
                    else
                    {
                        // On success the server's own text is shown as the toast, get_profile is
                        // called with the user's id, and only then is wait dismissed.
                        MainActivity.activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                    // The reply is shown verbatim, so the server decides the
                                    // wording of the success message.
                                    MainActivity.Toast(MainActivity.activity, response);
                                    MainActivity.get_profile(FuncDatabases.GetLastUser().getUSERID(), false);
                                    wait.dismiss();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Posts a coin conversion to convert_coin.php and branches on the reply. Unlike trans_coin, it
     * does not edit the local balances itself. After an ok reply it calls MainActivity.get_profile
     * instead.
     */
    public void convert_coin(final String coin, final String model)
    {
        wait.show();

        String url = Application.baseUrl + "convert_coin.php";
        AsyncHttpRequest request = new AsyncHttpPost(url);
        request.setTimeout(20000);
        MultipartFormDataBody params = new MultipartFormDataBody();

        // me is the current user's id, coin is the raw count text from Alert_FTO, and model is
        // FOLLOW_TO_OTHER or OTHER_TO_FOLLOW.
        params.addStringPart("me", FuncDatabases.GetLastUser().getUSERID());
        params.addStringPart("Hash", Application.userHash);
        params.addStringPart("coin", coin);
        params.addStringPart("model", model);
        params.addStringPart("Version", String.valueOf(66));

        request.setBody(params);
        AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback()
        {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse result, String response)
            {
                // A transport failure closes wait and shows the conversion error. The balances are
                // unchanged.
                if (e != null)
                {
                    MainActivity.activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            wait.dismiss();
                            if(Application.isEnglish())
                             {
                            MainActivity.Toast(MainActivity.activity, "Error Convert Coin !");
                                }
                            else
                            {
                                MainActivity.Toast(MainActivity.activity, "خطا در تبدیل سکه !");
                            }
                        }
                    });
                    e.printStackTrace();
                }
                else
                {
                    // The raw reply is logged before matching, which shows what the server sent
                    // when no branch fits.
                    Log.i("weogjldsmf", response);
                    if(response.equals("\uFEFFok") || response.equals("ok"))
                    {
                        MainActivity.activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                wait.dismiss();
                                if(Application.isEnglish())
                            {
                            MainActivity.Toast(MainActivity.activity, "Convert Coin successful");
                        }
                            else
                        {
                            MainActivity.Toast(MainActivity.activity, "سکه با موفقیت تبدیل شد");
                        }
                                // get_profile is called with the current user's id after the
                                // toast. The header is not rewritten in this method.
                                MainActivity.get_profile(FuncDatabases.GetLastUser().getUSERID(), false);
                            }
                        });
                    }
                    else if(response.equals("\uFEFFno") || response.equals("no"))
                    {
                        MainActivity.activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                wait.dismiss();
                                if(Application.isEnglish())
                        {
                            MainActivity.Toast(MainActivity.activity, "Error Convert Coin !");
                        }
                            else
                        {
                            MainActivity.Toast(MainActivity.activity, "خطا در تبدیل سکه !");
                        }
                            }
                        });
                    }
                    else if(response.equals("\uFEFFblock") || response.equals("block"))
                    {
                        MainActivity.activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                wait.dismiss();
                                if(Application.isEnglish())
                            {
                            MainActivity.Toast(MainActivity.activity, "Please reopen application");
                        }
                            else
                        {
                            MainActivity.Toast(MainActivity.activity, "خطایی در دریافت اطلاعات پیش آمده ! لطفا یک بار برنامه را باز و بسته کنید");
                        }
                            }
                        });
                    }
                    else if(response.equals("\uFEFFno_seke") || response.equals("no_seke"))
                    {
                        MainActivity.activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                wait.dismiss();
                                if(Application.isEnglish())
                        {
                            MainActivity.Toast(MainActivity.activity, "Have Not Coin !");
                        }
                            else
                        {
                            MainActivity.Toast(MainActivity.activity, "سکه کافی ندارید !");
                        }
                            }
                        });
                    }
                    else if(response.contains("FOLLOW_TO_OTHER_MIN") || response.contains("OTHER_TO_FOLLOW_MIN"))
                    {
                        // The minimum reply carries the limit after a comma, and split[1] is the
                        // text between the first and second comma. Example:
                        // "OTHER_TO_FOLLOW_MIN,40" makes split[1] "40", which appears in the
                        // toast.
                        final String[] split = response.split(",");

                        MainActivity.activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                wait.dismiss();
                                if(Application.isEnglish())
                        {
                        // The minimum is inserted as received, without parsing, so the toast shows
                        // it exactly as the server sent it.
                        MainActivity.Toast(MainActivity.activity, "Minimum number of coins to convert is "+ split[1]);
                        }
                        else
                        {
                        MainActivity.Toast(MainActivity.activity, "حداقل تعداد سکه قابل تبدیل "+ split[1] +" عدد میباشد");
                        }
                            }
                        });

                    }
                }
            }
        });
    }
}

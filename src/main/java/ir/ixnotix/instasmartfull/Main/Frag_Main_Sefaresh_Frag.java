/*
 * Builds the screen where the signed-in user picks a follower count from 50 to 10,000 and places
 * an order either for their own account or for another account found by username. onCreateView
 * wires the views: plus and minus buttons and a seek bar set the count, and two labels show that
 * count and its coin cost. The search dialog passes a username to GET_INFO_USER, which looks it up
 * on a worker thread, stores the result in static fields and calls ReloadPic on the UI thread to
 * show that account. The order button reads those same static fields, and an empty get_id means
 * the order is for the signed-in user.
 */
package ir.ixnotix.instasmartfull.Main;

import android.content.Context;
import android.os.Bundle;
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
import ir.ixnotix.instasmartfull.R;
import ir.ixnotix.instasmartfull.signseekbar.SignSeekBar;

import org.json.JSONObject;

/**
 * The static fields below belong to the class, not to one fragment instance, so a looked-up
 * account stays selected across fragment recreations until ReloadPic clears it.
 */
public class Frag_Main_Sefaresh_Frag extends Fragment
{
    /**
     * Empty means no other account is selected. GET_INFO_USER fills it with the looked-up user's
     * "pk", and ReloadPic and the order button branch on it.
     */
    public static String get_id = "";
    public static String get_username = "";
    public static String get_name = "";
    public static String get_pic = "";
    public static String get_followers = "";
    public static String id_post = "";
    public static String link_post = "";
    public static String text_post = "";
    /**
     * Holds the follower count read at lookup time. ReloadPic sets it to "0" when no account is
     * selected, and the order button passes it to add_sefaresh for orders placed for others.
     */
    public static String start_counter_cheched = "";
    /**
     * Static so that UpdateCoin can reach it without an instance. It is only assigned inside
     * onCreateView.
     */
    public static TextView alert_set_sefaresh_number_your_other;
    public static TextView txt_max,txt_min;
    public static SignSeekBar alert_set_sefaresh_number_set;
    /**
     * Refreshes the shown follow-coin balance from the last stored user. It must not run before
     * onCreateView has assigned the static TextView, because the field is still null until then.
     */
    public static void UpdateCoin()
    {
        alert_set_sefaresh_number_your_other.setText(FuncDatabases.GetLastUser().getCOIN_FOLLOW());
    }

    TextView username,followers,select_user,alert_set_sefaresh_number_show,alert_set_sefaresh_number_coin,alert_set_sefaresh_number_add_txt;
    LinearLayout alert_set_sefaresh_number_add;
    ImageView plus,manfi;
    RoundedImageView pic;
    TextView vip_ok_title;
    View rootView;
    Context context;
    MaterialDialog alert_input_text;
    CardView alert_show_text_ok;
    EditText alert_input_text_text;
    /**
     * Shows a dialog that asks for a username and sends it to GET_INFO_USER. The dialog title,
     * hint and error toast follow the app language.
     */
    private void Alert_Search_User()
    {
        String title = "";
        if (Application.isEnglish())
        {
            title = "Search";
        }
        else
        {
            title = "جستجو";
        }

        // The dialog is built on MainActivity.activity rather than this fragment's context, so the
        // activity must be alive when search is tapped.
        alert_input_text = new MaterialDialog.Builder(MainActivity.activity).customView(R.layout.alert_input_text,false).show();
        alert_input_text_text = alert_input_text.findViewById(R.id.alert_input_text_text);
        alert_show_text_ok = alert_input_text.findViewById(R.id.alert_show_text_ok);
        vip_ok_title = alert_input_text.findViewById(R.id.vip_ok_title);
        vip_ok_title.setText(title);

        alert_show_text_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Blank input shows a toast and leaves the dialog open, so the user can type
                // again.
                if (!alert_input_text_text.getText().toString().equals(""))
                {
                    // Spaces are removed before the lookup, so "john doe" is sent as "johndoe".
                    // The dialog closes at once, before the lookup result arrives.
                    GET_INFO_USER(alert_input_text_text.getText().toString().replace(" ",""));
                    alert_input_text.dismiss();
                }
                else
                {
                    if (Application.isEnglish())
                    {
                        MainActivity.Toast(MainActivity.activity,"Please Enter Username");
                    }
                    else
                    {
                        MainActivity.Toast(MainActivity.activity,"وارد کردن نام کاربری کاربر الزامیست !");
                    }
                }
            }
        });

        if (Application.isEnglish())
        {
            alert_input_text_text.setHint("Input Username");
        }
        else
        {
            alert_input_text_text.setHint("نام کاربری را وارد کنید");
        }

    }
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The static views are assigned from this layout first, because UpdateCoin and the
        // listeners below read them.
        rootView = inflater.inflate(R.layout.frag_main_sefaresh_frag, container, false);

        context = rootView.getContext();

        alert_set_sefaresh_number_set = rootView.findViewById(R.id.alert_set_sefaresh_number_set);
        username = rootView.findViewById(R.id.username);
        followers = rootView.findViewById(R.id.followers);
        select_user = rootView.findViewById(R.id.select_user);
        alert_set_sefaresh_number_add_txt = rootView.findViewById(R.id.alert_set_sefaresh_number_add_txt);
        txt_min = rootView.findViewById(R.id.txt_min);
        txt_max = rootView.findViewById(R.id.txt_max);
        alert_set_sefaresh_number_add = rootView.findViewById(R.id.alert_set_sefaresh_number_add);
        alert_set_sefaresh_number_show = rootView.findViewById(R.id.alert_set_sefaresh_number_show);
        alert_set_sefaresh_number_coin = rootView.findViewById(R.id.alert_set_sefaresh_number_coin);
        alert_set_sefaresh_number_your_other = rootView.findViewById(R.id.alert_set_sefaresh_number_your_other);
        pic = rootView.findViewById(R.id.pic);
        TextView title1 = rootView.findViewById(R.id.title1);
        TextView title2 = rootView.findViewById(R.id.title2);
        TextView title3 = rootView.findViewById(R.id.title3);

        // Label text is chosen once here, so switching language takes effect only after the view
        // is created again.
        if (Application.isEnglish())
        {
            title1.setText(" "+"Followers");
            title2.setText(" "+"Coins");
            title3.setText("Your follow coin: ");
            select_user.setText("Order for others");
            alert_set_sefaresh_number_add_txt.setText("Set Order");
        }
        else
        {
            title1.setText("فالوور ");
            title2.setText("سکه ");
            title3.setText(" "+"سکه فالوور دارید");
            select_user.setText("سفارش برای دیگران");
            alert_set_sefaresh_number_add_txt.setText("ثبت سفارش");
        }

        plus = rootView.findViewById(R.id.plus);
        manfi = rootView.findViewById(R.id.manfi);

        plus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Adds 10 while there is room and clamps at the maximum. For example, 9990 becomes
                // 10000, and 9995 fails the test and is set to 10000.
                if (alert_set_sefaresh_number_set.getProgress() <= 9990)
                {
                    alert_set_sefaresh_number_set.setProgress(alert_set_sefaresh_number_set.getProgress() + 10);
                }
                else
                {
                    alert_set_sefaresh_number_set.setProgress(10000.0F);
                }
            }
        });
        manfi.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Subtracts 10 but never goes under the minimum of 50. For example, 60 becomes 50,
                // and 55 is set straight to 50.
                if (alert_set_sefaresh_number_set.getProgress() >= 60)
                {
                    alert_set_sefaresh_number_set.setProgress(alert_set_sefaresh_number_set.getProgress() - 10);
                }
                else
                {
                    alert_set_sefaresh_number_set.setProgress(50.0F);
                }
            }
        });

        alert_set_sefaresh_number_add.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checks run in this order: hasProfilePicture, then at least 3 posts, then enough
                // coins. Each failure shows its own toast and places no order.
                if (Application.hasProfilePicture)
                {
                    // The post count and coin balance are stored as strings and parsed here. A
                    // non-numeric value would throw inside the click handler.
                    if (Integer.parseInt(FuncDatabases.GetLastUser().getPOSTS()) >= 3)
                    {
                        // each follower costs two coins
                        if ((Integer.parseInt(FuncDatabases.GetLastUser().getCOIN_FOLLOW())) >= (alert_set_sefaresh_number_set.getProgress() * 2))
                        {
                            // With no looked-up account, the order uses the signed-in user's own
                            // id, name, picture and current follower count.
                            if (get_id.equals(""))
                            {
                                Frag_Main_Sefaresh.add_sefaresh(FuncDatabases.GetLastUser().getUSERID(), FuncDatabases.GetLastUser().getUSERID(), FuncDatabases.GetLastUser().getUSERNAME(), FuncDatabases.GetLastUser().getFULL_NAME(), FuncDatabases.GetLastUser().getPIC(), "", "", "", "",String.valueOf(alert_set_sefaresh_number_set.getProgress()),FuncDatabases.GetLastUser().getFOLLOWERS(),"0");
                            }
                            else
                            {
                                // The first argument is still the signed-in user's id, and the
                                // target's identity comes from the static lookup fields.
                                // start_counter_cheched supplies the follower count recorded at
                                // lookup time.
                                Frag_Main_Sefaresh.add_sefaresh(FuncDatabases.GetLastUser().getUSERID(), get_id, get_username, get_name, get_pic, "", "", "", "",String.valueOf(alert_set_sefaresh_number_set.getProgress()),start_counter_cheched,"0");
                            }
                        }
                        else
                        {
                            if (Application.isEnglish())
                            {
                                MainActivity.Toast(MainActivity.activity,"Unfortunately, you do not have enough coins to register this order!");
                            }
                            else
                            {
                                MainActivity.Toast(MainActivity.activity,"متأسفانه ، شما برای ثبت این سفارش سکه کافی ندارید!");
                            }
                        }
                    }
                    else
                    {
                        if (Application.isEnglish())
                        {
                            MainActivity.Toast(MainActivity.activity,"To register an order, you must have at least 10 3 posts");
                        }
                        else
                        {
                            MainActivity.Toast(MainActivity.activity,"جهت ثبت سفارش میبایست دارای حداقل 3 پست باشید");
                        }
                    }
                }
                else
                {
                    if (Application.isEnglish())
                    {
                        MainActivity.Toast(MainActivity.activity,"To add an order, you must enter a profile picture for your account");
                    }
                    else
                    {
                        MainActivity.Toast(MainActivity.activity,"جهت ثبت سفارش میبایست عکس پروفایل برای حساب خود قرار دهید");
                    }
                }
            }
        });

        // Opens the username search. A successful lookup switches the header and the next order to
        // that account.
        select_user.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Alert_Search_User();
            }
        });


        //seekbar
        txt_min.setText("50");
        // The seek bar runs from 50 to 10000 and starts at 50. The min and max labels are plain
        // text and must be kept in step with these bounds by hand.
        txt_max.setText("10K");
        alert_set_sefaresh_number_set.getConfigBuilder().min(50.0F).max(10000.0F).progress(50.0F).trackColor(ContextCompat.getColor(MainActivity.activity,R.color.Navy)).secondTrackColor(ContextCompat.getColor(MainActivity.activity,R.color.Purple)).sectionCount(8).build();
        // Set by hand to match the starting progress of 50 and its cost of 50 × 2 = 100, because
        // the change listener is registered only after the bar is built.
        alert_set_sefaresh_number_show.setText("50");
        alert_set_sefaresh_number_coin.setText("100");
        // Keeps both labels in sync with the bar. The plus and minus buttons also move the bar
        // through setProgress.
        alert_set_sefaresh_number_set.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener()
        {
            @Override
            public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser)
            {
                alert_set_sefaresh_number_show.setText(progress+"");
                // Shows the cost at two coins per follower, the same rate the order button checks.
                // For example, progress 500 shows 1000.
                alert_set_sefaresh_number_coin.setText((progress * 2)+"");
            }

            @Override
            public void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser)
            {

            }

            @Override
            public void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat)
            {

            }
        });

        // Both run on every view creation. ReloadPic picks the header source from whatever static
        // selection is still held.
        UpdateCoin();
        ReloadPic();


        return rootView;
    }
    /**
     * Fills the header with either the signed-in user or the looked-up account. Image loading
     * errors and any other exception are only printed, so the header can be left partly filled.
     */
    private void ReloadPic()
    {
        try
        {
            // An empty get_id resets every selection field, sets start_counter_cheched to "0", and
            // shows the signed-in user's stored data.
            if (get_id.equals(""))
            {
                get_id = "";
                get_username = "";
                get_followers = "";
                get_name = "";
                get_pic = "";
                start_counter_cheched = "0";
                id_post = "";
                link_post = "";
                text_post = "";

                // Reads the stored user again for each field, just like the order button does.
                username.setText("@"+FuncDatabases.GetLastUser().getUSERNAME());
                if (Application.isEnglish())
                {
                    followers.setText("Followers: "+FuncDatabases.GetLastUser().getFOLLOWERS());
                }
                else
                {
                    followers.setText("فالوور: "+FuncDatabases.GetLastUser().getFOLLOWERS());
                }
                try
                {
                    Picasso.get().load(FuncDatabases.GetLastUser().getPIC()).into(pic);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // Shows the account fetched by GET_INFO_USER, using the static fields it filled.
                username.setText("@"+get_username);
                if (Application.isEnglish())
                {
                    followers.setText("Followers: "+get_followers);
                }
                else
                {
                    followers.setText("فالوور: "+get_followers);
                }
                try
                {
                    Picasso.get().load(get_pic).into(pic);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a username on a new thread. Each outcome of the callback returns to the UI thread
     * through MainActivity.activity.runOnUiThread before it touches views or shows a toast.
     */
    public void GET_INFO_USER(String username)
    {
        final String finalUsername = username;
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                // Application.context is used instead of this fragment's context, so the request
                // does not depend on the fragment being attached.
                InstagramAPI.getInstagramAPi().usernameinfo(Application.context, finalUsername, new ResAPI()
                {

                    @Override
                    public void Fail(final String message)
                    {
                        // The "no such username" toast shows only when checkLoginExpired returns
                        // true. Otherwise nothing is shown from this branch.
                        if (Application.checkLoginExpired(MainActivity.activity,message))
                        {
                            MainActivity.activity.runOnUiThread(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    if (Application.isEnglish())
                                    {
                                        MainActivity.Toast(MainActivity.activity,"There is no such username!");
                                    }
                                    else
                                    {
                                        MainActivity.Toast(MainActivity.activity,"چنین نام کاربری وجود ندارد!");
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void Successful(final String message)
                    {
                        // The same checkLoginExpired gate applies to success. The response is
                        // parsed only when that call returns true.
                        if (Application.checkLoginExpired(MainActivity.activity,message))
                        {
                            MainActivity.activity.runOnUiThread(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        // Expects a top-level "user" object with pk, username,
                                        // full_name, profile_pic_url and follower_count, read in
                                        // that order.
                                        JSONObject jsonObject = new JSONObject(message);
                                        jsonObject = jsonObject.getJSONObject("user");
                                        get_id = jsonObject.getString("pk");
                                        get_username = jsonObject.getString("username");
                                        get_name = jsonObject.getString("full_name");
                                        get_pic = jsonObject.getString("profile_pic_url");
                                        get_followers = jsonObject.getString("follower_count");
                                        // follower_count is copied into both fields: one for
                                        // display and one as the count passed with the order.
                                        start_counter_cheched = jsonObject.getString("follower_count");
                                        // Redraws the header only after every field has been read.
                                        // If a later key is missing, the fields read before it
                                        // keep their new values but the header is not refreshed.
                                        ReloadPic();
                                    }
                                    catch (Exception e)
                                    {
                                        // A parse failure is only printed, and no toast is shown
                                        // for it.
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    }

                    // Error and Exception both show the same "no such username" toast, and neither
                    // changes the stored selection.
                    @Override
                    public void Error() {
                        MainActivity.activity.runOnUiThread(new Runnable()
                        {


                            @Override
                            public void run()
                            {
                                if (Application.isEnglish())
                                {
                                    MainActivity.Toast(MainActivity.activity,"There is no such username!");
                                }
                                else
                                {
                                    MainActivity.Toast(MainActivity.activity,"چنین نام کاربری وجود ندارد!");
                                }

                            }
                        });
                    }

                    // Like Error, this runs the toast on the UI thread, because the callback may
                    // arrive on a background thread.
                    @Override
                    public void Exception() {
                        MainActivity.activity.runOnUiThread(new Runnable()
                        {


                            @Override
                            public void run()
                            {
                                if (Application.isEnglish())
                                {
                                    MainActivity.Toast(MainActivity.activity,"There is no such username!");
                                }
                                else
                                {
                                    MainActivity.Toast(MainActivity.activity,"چنین نام کاربری وجود ندارد!");
                                }

                            }
                        });
                    }
                });
            }
        }).start();
    }

}

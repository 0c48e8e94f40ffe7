/*
 * Hosts the main screen and the static helpers other screens call. onCreate publishes the activity
 * and a wait dialog in statics, loads the stored Hash of the current account into
 * Application.userHash for every server POST, and then builds the pager. The pager's page changes
 * and the tab taps both go through SelectTab, so the highlight follows whichever one moved.
 * get_profile posts to the server and, for the account that is still current, writes the coins to
 * the database and the statics before updating the Home and Shop views on the UI thread. The
 * permission result hands request 1 to Home only when every permission was granted.
 */
package ir.ixnotix.instasmartfull;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.koushikdutta.async.http.body.MultipartFormDataBody;

import com.afollestad.materialdialogs.MaterialDialog;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;

import io.nivad.iab.Databases.FuncDatabases;

import ir.ixnotix.instasmartfull.Main.Frag_Main_Accounts;
import ir.ixnotix.instasmartfull.Main.Frag_Main_Home;
import ir.ixnotix.instasmartfull.Main.Frag_Main_Sefaresh;
import ir.ixnotix.instasmartfull.Main.Frag_Main_Seke;
import ir.ixnotix.instasmartfull.Main.Frag_Main_Shop;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main screen: five pages in a pager under a bottom bar of five tabs (1 accounts, 2 shop,
 * 3 home, 4 earn coins, 5 orders). Its members are static because every page and screen reaches
 * them through the class.
 */
public class MainActivity extends AppCompatActivity
{
    /**
     * Set in onCreate and used by the pages for runOnUiThread and toasts; it keeps pointing at the
     * last created instance.
     */
    public static Activity activity;
    /**
     * An indeterminate progress dialog that the user cannot cancel; code elsewhere shows and
     * dismisses it around slow work.
     */
    public static MaterialDialog wait;
    public static NonSwipeableViewPager pager;

    // Comments picked for a comment order (Frag_Main_Sefaresh, CustomCommentsActivity).
    public static JSONArray COMMETS_SETED = new JSONArray();
    // From get_profile: number of messages, and of coin history rows earned / deducted.
    public static int Message_Count = 0;
    public static String ActionPlus = "0", ActionManfi = "0";
    // Store SKU of the VIP purchase.
    public static String VIPSHOP_Key = System.getProperty("app.VIPSHOP_Key", "");

    /**
     * Filled in onCreate and read by SelectTab, so SelectTab must not run before onCreate has
     * looked them up.
     */
    public static View bottomnav_tab1, bottomnav_tab2, bottomnav_tab3, bottomnav_tab4, bottomnav_tab5;
    public static ImageView bottomnav_tab1_ic, bottomnav_tab2_ic, bottomnav_tab3_ic, bottomnav_tab4_ic, bottomnav_tab5_ic;
    public static ImageView bottomnav_tab1_ic2, bottomnav_tab2_ic2, bottomnav_tab3_ic2, bottomnav_tab4_ic2, bottomnav_tab5_ic2;
    public static TextView bottomnav_tab1_txt, bottomnav_tab2_txt, bottomnav_tab3_txt, bottomnav_tab4_txt, bottomnav_tab5_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both are read by the pages in onCreateView, so they come before the pager's adapter.
        activity = this;
        if (Application.isEnglish())
        {
            wait = new MaterialDialog.Builder(this).content("Please Wait ...").progress(true, 0).cancelable(false).build();
        }
        else
        {
            wait = new MaterialDialog.Builder(this).content("لطفا صبر کنید ...").progress(true, 0).cancelable(false).build();
        }
        // The hash is stored per account under "Hash_" plus the user id; an account with none
        // stored gets "".
        Application.userHash = Application.preferences.getString("Hash_" + FuncDatabases.GetLastUser().getUSERID(), "");

        setContentView(R.layout.activity_main);

        bottomnav_tab1 = findViewById(R.id.bottomnav_tab1);
        bottomnav_tab2 = findViewById(R.id.bottomnav_tab2);
        bottomnav_tab3 = findViewById(R.id.bottomnav_tab3);
        bottomnav_tab4 = findViewById(R.id.bottomnav_tab4);
        bottomnav_tab5 = findViewById(R.id.bottomnav_tab5);
        bottomnav_tab1_ic = findViewById(R.id.bottomnav_tab1_ic);
        bottomnav_tab2_ic = findViewById(R.id.bottomnav_tab2_ic);
        bottomnav_tab3_ic = findViewById(R.id.bottomnav_tab3_ic);
        bottomnav_tab4_ic = findViewById(R.id.bottomnav_tab4_ic);
        bottomnav_tab5_ic = findViewById(R.id.bottomnav_tab5_ic);
        bottomnav_tab1_ic2 = findViewById(R.id.bottomnav_tab1_ic2);
        bottomnav_tab2_ic2 = findViewById(R.id.bottomnav_tab2_ic2);
        bottomnav_tab3_ic2 = findViewById(R.id.bottomnav_tab3_ic2);
        bottomnav_tab4_ic2 = findViewById(R.id.bottomnav_tab4_ic2);
        bottomnav_tab5_ic2 = findViewById(R.id.bottomnav_tab5_ic2);
        bottomnav_tab1_txt = findViewById(R.id.bottomnav_tab1_txt);
        bottomnav_tab2_txt = findViewById(R.id.bottomnav_tab2_txt);
        bottomnav_tab3_txt = findViewById(R.id.bottomnav_tab3_txt);
        bottomnav_tab4_txt = findViewById(R.id.bottomnav_tab4_txt);
        bottomnav_tab5_txt = findViewById(R.id.bottomnav_tab5_txt);

        if (Application.isEnglish())
        {
            bottomnav_tab1_txt.setText("Accounts");
            bottomnav_tab2_txt.setText("Shop");
            bottomnav_tab3_txt.setText("Home");
            bottomnav_tab4_txt.setText("Get Coin");
            bottomnav_tab5_txt.setText("Order");
        }
        else
        {
            bottomnav_tab1_txt.setText("حساب ها");
            bottomnav_tab2_txt.setText("فروشگاه");
            bottomnav_tab3_txt.setText("خانه");
            bottomnav_tab4_txt.setText("دریافت سکه");
            bottomnav_tab5_txt.setText("سفارش");
        }

        pager = findViewById(R.id.pager);
        // Positions 0, 1, 3 and 4 map to their own pages, while position 2 (and any other value)
        // falls to the default Home page.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @NonNull
            @Override
            public Fragment getItem(int position)
            {
                switch (position)
                {
                    case 0:
                        return new Frag_Main_Accounts();
                    case 1:
                        return new Frag_Main_Shop();
                    case 3:
                        return new Frag_Main_Seke();
                    case 4:
                        return new Frag_Main_Sefaresh();
                    default:
                        return new Frag_Main_Home();
                }
            }

            @Override
            public int getCount()
            {
                return 5;
            }
        });
        // With five pages and a limit of 4, every page is within reach of any current position, so
        // all five fragments are created and kept together.
        pager.setOffscreenPageLimit(4);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // Pager positions are 0-based and tabs are 1-based, so position 3 highlights tab
                // 4.
                SelectTab(position + 1);
            }
        });
        // The app opens on Home at position 2; SelectTab(3) is called directly so the highlight is
        // set whether or not the listener fires for this first selection.
        pager.setCurrentItem(2);
        SelectTab(3);

        View[] tabs = {bottomnav_tab1, bottomnav_tab2, bottomnav_tab3, bottomnav_tab4, bottomnav_tab5};
        for (int i = 0; i < tabs.length; i++)
        {
            // A final copy for the listener: the tab at index 0 moves the pager to position 0 and
            // highlights tab 1.
            final int tab = i + 1;
            tabs[i].setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    pager.setCurrentItem(tab - 1);
                    SelectTab(tab);
                }
            });
        }
    }

    /**
     * Highlights tab 1..5 the way the pages' go_to_shop does: second icon and orange text on it,
     * first icon and black text on the others.
     */
    private static void SelectTab(int tab)
    {
        ImageView[] ic = {bottomnav_tab1_ic, bottomnav_tab2_ic, bottomnav_tab3_ic, bottomnav_tab4_ic, bottomnav_tab5_ic};
        ImageView[] ic2 = {bottomnav_tab1_ic2, bottomnav_tab2_ic2, bottomnav_tab3_ic2, bottomnav_tab4_ic2, bottomnav_tab5_ic2};
        TextView[] txt = {bottomnav_tab1_txt, bottomnav_tab2_txt, bottomnav_tab3_txt, bottomnav_tab4_txt, bottomnav_tab5_txt};
        // All five tabs are rewritten on each call, so the tab that was selected before is reset
        // without having to remember it.
        for (int i = 0; i < 5; i++)
        {
            boolean selected = i == tab - 1;
            ic[i].setVisibility(selected ? View.GONE : View.VISIBLE);
            ic2[i].setVisibility(selected ? View.VISIBLE : View.GONE);
            txt[i].setTextColor(Color.parseColor(selected ? "#FF7840" : "#000000"));
        }
    }

    /**
     * Shows a short toast; from a worker thread it is posted to the UI thread.
     */
    public static void Toast(final Context context, final String text)
    {
        // A null context falls back to the application context, so callers without an activity can
        // still show a toast.
        final Context c = context != null ? context : Application.context;
        // On the main thread the toast is shown directly; any other thread posts it to the main
        // looper, because toasts must be shown from a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
        }
        else
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void Copy(String text)
    {
        // The clip label is always "text"; the copied text replaces whatever clip was there
        // before.
        ClipboardManager clipboard = (ClipboardManager) Application.context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Makes the app's download folder, <downloads>/<app_name_english>.
     */
    public static void CreateFolderBase(Context context)
    {
        // mkdirs also creates any missing parent folders; its result is not checked.
        File folder = new File(Application.getDownloadDirectory(), context.getString(R.string.app_name_english));
        if (!folder.exists())
        {
            folder.mkdirs();
        }
    }

    /**
     * Reads the account's coins and counts from the app server into the database and onto the
     * Home and Shop headers, then refreshes the unread badge. The second argument is unused.
     */
    public static void get_profile(final String userId, boolean Wait)
    {
        // userId is passed in rather than read here, so that a reply can be matched against the
        // account that is current when it arrives.
        AsyncHttpRequest request = new AsyncHttpPost(Application.baseUrl + "get_profile.php");
        request.setTimeout(20000);
        MultipartFormDataBody params = new MultipartFormDataBody();
        params.addStringPart("id", userId);
        params.addStringPart("Hash", Application.userHash);
        params.addStringPart("Version", String.valueOf(66));
        request.setBody(params);
        AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback()
        {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse result, String response)
            {
                if (e != null)
                {
                    e.printStackTrace();
                    return;
                }
                try
                {
                    // All five keys must be present: a missing key or a non-numeric Message_Count
                    // throws and is caught before anything is stored, so a partial reply changes
                    // nothing.
                    JSONObject json = new JSONObject(response.replace("\uFEFF", ""));
                    final String coinFollow = json.getString("COIN_FOLLOW");
                    final String coinOther = json.getString("COIN_OTHER");
                    int messages = Integer.parseInt(json.getString("Message_Count"));
                    String plus = json.getString("ActionPlus");
                    String manfi = json.getString("ActionManfi");
                    // A reply for an account that is no longer the current one is dropped.
                    if (!userId.equals(FuncDatabases.GetLastUser().getUSERID()))
                    {
                        return;
                    }
                    FuncDatabases.Update("COIN_FOLLOW", coinFollow);
                    FuncDatabases.Update("COIN_OTHER", coinOther);
                    Message_Count = messages;
                    ActionPlus = plus;
                    ActionManfi = manfi;

                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The static views are null until that page's view has been made, so
                            // each page is updated only once it exists.
                            if (Frag_Main_Home.home_coins_follow != null)
                            {
                                Frag_Main_Home.home_coins_follow.setText(coinFollow);
                                Frag_Main_Home.home_coins_other.setText(coinOther);
                                Frag_Main_Home.home_action_plus.setText(ActionPlus);
                                Frag_Main_Home.home_action_manfi.setText(ActionManfi);
                            }
                            if (Frag_Main_Shop.home_coins_follow != null)
                            {
                                if (Application.isEnglish())
                                {
                                    Frag_Main_Shop.home_coins_other.setText("Other Coins: " + coinOther);
                                    Frag_Main_Shop.home_coins_follow.setText("Follow Coins: " + coinFollow);
                                }
                                else
                                {
                                    Frag_Main_Shop.home_coins_other.setText("سکه مشترک: " + coinOther);
                                    Frag_Main_Shop.home_coins_follow.setText("سکه فالوور: " + coinFollow);
                                }
                            }
                        }
                    });
                    // Home shows the badge itself when its view is made.
                    if (Frag_Main_Home.home_messages_count != null)
                    {
                        Frag_Main_Home.CheckCountMessage();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled; an empty result (interrupted request) and any single
        // denied permission both skip AfterOkPermissions.
        if (requestCode == 1 && grantResults.length > 0)
        {
            for (int grant : grantResults)
            {
                if (grant != PackageManager.PERMISSION_GRANTED)
                {
                    return;
                }
            }
            Frag_Main_Home.AfterOkPermissions();
        }
    }
}

package ir.ixnotix.instasmartfull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;

import ads.RewardedAds;

import java.io.File;

/**
 * The application class (manifest android:name). It shadows android.app.Application in this
 * package and holds the app-wide settings and helpers every screen reads. The settings come from
 * System properties ("app." + name) so a run can point the app at other servers.
 */
public class Application extends android.app.Application
{
    public static Context context;
    public static SharedPreferences preferences;

    public static String baseUrl = System.getProperty("app.baseUrl", "http://127.0.0.1:8080/");
    public static String payUrl = baseUrl + "pay.php";
    public static String payStartUrl = baseUrl + "pay_start.php";

    // "0"/"3" Cafe Bazaar, "1" Myket, "4" web payment page.
    public static String zeroText = System.getProperty("app.zeroText", "0");
    public static String BrandName = System.getProperty("app.BrandName", "");
    public static String siteDomain = System.getProperty("app.siteDomain", "");
    public static String shareText = System.getProperty("app.shareText", "");
    public static String cafebazaarMessage = System.getProperty("app.cafebazaarMessage", "");
    public static String myketMessage = System.getProperty("app.myketMessage", "");
    public static String rsaPublicKey = System.getProperty("app.rsaPublicKey", "");
    public static String secondRsaPublicKey = System.getProperty("app.secondRsaPublicKey", "");

    /**
     * The app server's token of the current account, from login.php. Kept in preferences under
     * "Hash_" + USERID and read back when MainActivity starts.
     */
    public static String userHash = "";
    // The current account has a profile picture / is private (set by the Home refresh).
    public static boolean hasProfilePicture = false;
    public static boolean isPrivate = false;

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = getApplicationContext();
        preferences = getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    /**
     * The language chosen in Start ("Language" = "en"); Persian otherwise.
     */
    public static boolean isEnglish()
    {
        return preferences != null && "en".equals(preferences.getString("Language", ""));
    }

    public static String getAndroidId()
    {
        try
        {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    public static File getDownloadDirectory()
    {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null)
        {
            dir = context.getExternalFilesDir(null);
        }
        return dir;
    }

    /**
     * True to go on with an Instagram reply. A reply saying the session is gone (login_required)
     * tells the user and opens the login dialog on the UI thread, and gives false.
     */
    public static boolean checkLoginExpired(Activity activity, String response)
    {
        if (response == null || !response.contains("login_required"))
        {
            return true;
        }
        final Activity act = activity != null ? activity : MainActivity.activity;
        act.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (isEnglish())
                {
                    MainActivity.Toast(act, "Your login has expired, please log in again");
                }
                else
                {
                    MainActivity.Toast(act, "نشست شما منقضی شده است، لطفا دوباره وارد شوید");
                }
                Start.AlertModelLogin(act, false);
            }
        });
        return false;
    }

    /**
     * False when the text holds a word of the clean_words list (whole words, any case).
     */
    public static boolean isTextClean(String text)
    {
        String[] words = context.getResources().getStringArray(R.array.clean_words);
        for (String token : text.toLowerCase().split("[^\\p{L}\\p{M}\\p{N}]+"))
        {
            for (String word : words)
            {
                if (token.equals(word.toLowerCase()))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Opens Start in a fresh task; Start then opens the current account.
     */
    public static void restartApp(Activity activity)
    {
        Intent intent = new Intent(activity, Start.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Asks the ad network for a rewarded ad while wait shows.
     */
    public static void showRewardedAd(final Activity activity, final MaterialDialog wait)
    {
        wait.show();
        RewardedAds.load(activity, new RewardedAds.AdListener()
        {
            @Override
            public void onNoAd()
            {
                wait.dismiss();
                if (isEnglish())
                {
                    MainActivity.Toast(activity, "No ad available right now, please try later");
                }
                else
                {
                    MainActivity.Toast(activity, "در حال حاضر تبلیغی برای نمایش وجود ندارد، لطفا بعدا تلاش کنید");
                }
            }
        });
    }
}

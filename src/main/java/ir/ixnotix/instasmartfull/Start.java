package ir.ixnotix.instasmartfull;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.koushikdutta.async.http.body.MultipartFormDataBody;

import com.afollestad.materialdialogs.MaterialDialog;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;

import io.nivad.iab.Databases.ACCOUNTS;
import io.nivad.iab.Databases.FuncDatabases;
import io.nivad.iab.Instagram.InstagramAPI;
import io.nivad.iab.Instagram.ResAPI;

import ir.ixnotix.instasmartfull.Main.Frag_Main_Accounts;

import org.json.JSONObject;

/**
 * Launcher. The first run asks for the language; with no stored account it asks for an Instagram
 * login, signs the account in with the app server and stores it; then it opens MainActivity.
 */
public class Start extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);

        // "Language" exists only after a choice, so its absence marks the first run.
        if (!Application.preferences.contains("Language"))
        {
            AlertSelectLanguage(this, false);
        }
        else
        {
            GoOn(this);
        }
    }

    /**
     * Login dialog with no account stored, otherwise straight to MainActivity.
     */
    private static void GoOn(Activity activity)
    {
        // A blank USERID means no account is stored yet.
        if (FuncDatabases.GetLastUser().getUSERID().equals(""))
        {
            AlertModelLogin(activity, false);
        }
        else
        {
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }

    /**
     * Language choice (pref "Language" "fa"/"en"). From Home the app restarts in the new language;
     * on the first run the start goes on.
     */
    public static void AlertSelectLanguage(final Activity activity, final boolean fromHome)
    {
        // Not cancelable on the first run, so a language must be picked. From Home it can be
        // dismissed.
        final MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.alert_select_language, false)
                .cancelable(fromHome)
                .show();

        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SharedPreferences.Editor editor = Application.preferences.edit();
                // Any button other than the English one stores "fa".
                editor.putString("Language", view.getId() == R.id.alert_select_language_en ? "en" : "fa");
                // commit writes synchronously, so the value is on disk before restartApp or the
                // next screen reads it.
                editor.commit();
                dialog.dismiss();
                if (fromHome)
                {
                    // A restart rebuilds every screen, which all pick their texts from isEnglish.
                    Application.restartApp(activity);
                }
                else
                {
                    GoOn(activity);
                }
            }
        };
        dialog.findViewById(R.id.alert_select_language_fa).setOnClickListener(listener);
        dialog.findViewById(R.id.alert_select_language_en).setOnClickListener(listener);
    }

    /**
     * Username and password dialog. Login goes to Instagram, then the account is signed in with
     * the app server (login.php), stored as the current account and its counts read; then
     * MainActivity opens (from the Accounts page the app restarts on the new account). A failure
     * shows a toast and leaves the dialog open.
     */
    public static void AlertModelLogin(final Activity activity, final boolean fromAccounts)
    {
        // Cancelable only from Accounts; on the first run a login is required before anything
        // else.
        final MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.alert_login, false)
                .cancelable(fromAccounts)
                .show();

        TextView alert_login_title = dialog.findViewById(R.id.alert_login_title);
        final EditText alert_login_username = dialog.findViewById(R.id.alert_login_username);
        final EditText alert_login_password = dialog.findViewById(R.id.alert_login_password);
        final Button alert_login_ok = dialog.findViewById(R.id.alert_login_ok);
        final ProgressBar alert_login_prog = dialog.findViewById(R.id.alert_login_prog);

        if (Application.isEnglish())
        {
            alert_login_title.setText("Login to Instagram");
            alert_login_username.setHint("Instagram Username");
            alert_login_password.setHint("Password");
            alert_login_ok.setText("Login");
        }
        else
        {
            alert_login_title.setText("ورود به اینستاگرام");
            alert_login_username.setHint("نام کاربری اینستاگرام");
            alert_login_password.setHint("رمز عبور");
            alert_login_ok.setText("ورود");
        }

        alert_login_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final String username = alert_login_username.getText().toString().trim();
                // The username is trimmed but the password is taken exactly as typed.
                final String password = alert_login_password.getText().toString();
                if (username.equals("") || password.equals(""))
                {
                    if (Application.isEnglish())
                    {
                        MainActivity.Toast(activity, "Please Enter Username And Password");
                    }
                    else
                    {
                        MainActivity.Toast(activity, "وارد کردن نام کاربری و رمز عبور الزامیست !");
                    }
                    return;
                }
                // This stays disabled until LoginFailed re-enables it or the dialog closes, so
                // only one attempt runs at a time.
                alert_login_ok.setEnabled(false);
                alert_login_prog.setVisibility(View.VISIBLE);

                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        InstagramAPI.getInstagramAPi().login(Application.context, username, password, new ResAPI()
                        {
                            @Override
                            public void Successful(String response)
                            {
                                try
                                {
                                    // pk and username are required and a missing one fails the
                                    // login. Name and picture fall back to "".
                                    JSONObject user = new JSONObject(response).getJSONObject("logged_in_user");
                                    SignIn(activity, dialog, fromAccounts, user.getString("pk"), user.getString("username"), user.optString("full_name"), user.optString("profile_pic_url"));
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    LoginFailed(activity, dialog, null);
                                }
                            }

                            @Override
                            public void Fail(String response)
                            {
                                String message;
                                try
                                {
                                    // The service's own "message" is shown as is. An unreadable
                                    // reply gives null and the connection-error toast.
                                    message = new JSONObject(response).getString("message");
                                }
                                catch (Exception e)
                                {
                                    message = null;
                                }
                                LoginFailed(activity, dialog, message);
                            }

                            @Override
                            public void Error()
                            {
                                LoginFailed(activity, dialog, null);
                            }

                            @Override
                            public void Exception()
                            {
                                LoginFailed(activity, dialog, null);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * login.php with the Instagram account; its reply (Hash and coins) makes the stored account.
     */
    private static void SignIn(final Activity activity, final MaterialDialog dialog, final boolean fromAccounts, final String id, final String username, final String name, final String pic)
    {
        // The request carries only id, username, picture, device ID and Version; the password is
        // not part of it.
        AsyncHttpRequest request = new AsyncHttpPost(Application.baseUrl + "login.php");
        request.setTimeout(20000);
        MultipartFormDataBody params = new MultipartFormDataBody();
        params.addStringPart("id", id);
        params.addStringPart("username", username);
        params.addStringPart("pic", pic);
        params.addStringPart("AndroidID", Application.getAndroidId());
        params.addStringPart("Version", String.valueOf(66));
        request.setBody(params);
        AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback()
        {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse result, String response)
            {
                // This callback may run off the UI thread; LoginFailed posts itself there.
                if (e != null)
                {
                    e.printStackTrace();
                    LoginFailed(activity, dialog, null);
                    return;
                }
                try
                {
                    // A leading U+FEFF byte-order mark is stripped before parsing, as in the
                    // coin-sale reply.
                    JSONObject json = new JSONObject(response.replace("\uFEFF", ""));
                    // The coin balances come from login.php's reply.
                    FuncDatabases.AddAccount(new ACCOUNTS(0, id, username, name, pic, "0", "0", "0", "", json.getString("COIN_FOLLOW"), json.getString("COIN_OTHER"), "0"));
                    Application.userHash = json.getString("Hash");
                    SharedPreferences.Editor editor = Application.preferences.edit();
                    // The Hash is also kept per account, e.g. id "12345" is stored under
                    // "Hash_12345".
                    editor.putString("Hash_" + id, Application.userHash);
                    editor.commit();
                }
                catch (Exception ex)
                {
                    // A reply other than the account JSON (e.g. "no").
                    ex.printStackTrace();
                    LoginFailed(activity, dialog, Application.isEnglish() ? "Error Login !" : "خطا در ورود !");
                    return;
                }
                // The counts come with the new account's own session, on a worker thread.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ReadCounts(username);
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dialog.dismiss();
                                if (fromAccounts)
                                {
                                    // adapter_accounts is null when the Accounts page was never
                                    // built, and then there is no list to update.
                                    if (Frag_Main_Accounts.adapter_accounts != null)
                                    {
                                        Frag_Main_Accounts.UpdateAccounts();
                                    }
                                    // A restart makes the whole app load the newly stored account.
                                    Application.restartApp(activity);
                                }
                                else
                                {
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    // NEW_TASK with CLEAR_TASK drops Start and everything under
                                    // it, so Back leaves the app instead of returning to the login
                                    // dialog.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * Followers, followings, posts and bio of the just stored account; left "0" when unreadable.
     */
    private static void ReadCounts(String username)
    {
        InstagramAPI.getInstagramAPi().usernameinfo(Application.context, username, new ResAPI()
        {
            @Override
            public void Successful(String response)
            {
                try
                {
                    JSONObject user = new JSONObject(response).getJSONObject("user");
                    FuncDatabases.Update("FOLLOWERS", user.getString("follower_count"));
                    FuncDatabases.Update("FOLLOWINGS", user.getString("following_count"));
                    FuncDatabases.Update("POSTS", user.getString("media_count"));
                    FuncDatabases.Update("BIO", user.optString("biography"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void Fail(String response)
            {
            }

            @Override
            public void Error()
            {
            }

            @Override
            public void Exception()
            {
            }
        });
    }

    /**
     * Toast with the service's message (or a connection error) and the dialog ready again.
     */
    private static void LoginFailed(final Activity activity, final MaterialDialog dialog, final String message)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The views are looked up through the dialog because every failure path shares
                // this method.
                dialog.findViewById(R.id.alert_login_ok).setEnabled(true);
                dialog.findViewById(R.id.alert_login_prog).setVisibility(View.GONE);
                // A blank message counts as none and gives the connection-error toast.
                if (message != null && !message.equals(""))
                {
                    MainActivity.Toast(activity, message);
                }
                else if (Application.isEnglish())
                {
                    MainActivity.Toast(activity, "Error to Connect!");
                }
                else
                {
                    MainActivity.Toast(activity, "خطا در اتصال !");
                }
            }
        });
    }
}

/*
 * Drives Start through its language and login dialogs, then MainActivity, and prints what a user
 * would read at each step. After OK the run waits until Start either queues an activity or has OK
 * enabled. A queued intent is replayed into MainActivity, which gets about three seconds of looper
 * time before Home's texts are dumped. print walks the view tree depth first.
 */
package ir.ixnotix.instasmartfull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import io.nivad.iab.Instagram.InstagramAPI;

import ir.ixnotix.instasmartfull.Main.Frag_Main_Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app (not a test; surefire's default includes skip it): Start under Robolectric against
 * the stand-in servers started by server.Servers, at -Dapp.baseUrl / -Dinstagram.baseUrl (defaults
 * http://127.0.0.1:8080/ and :8081/). It picks -Dlanguage (en) in the language dialog, logs in with
 * -Dusername / -Dpassword (demo / demo123) in Start's login dialog, and prints each screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
public class RunStart
{
    @Test
    public void run()
    {
        // Set before Start is built so the app's image loads use this instance; Picasso rejects a
        // second setSingletonInstance once a singleton exists.
        Picasso.setSingletonInstance(new Picasso.Builder(Application.context).build());
        System.out.println("app server: " + Application.baseUrl + "   instagram: " + InstagramAPI.baseUrl);
        Start start = Robolectric.buildActivity(Start.class).setup().get();

        // Start must have shown the language dialog during setup, so it is the latest dialog here.
        Dialog language = ShadowDialog.getLatestDialog();
        print("Start, language dialog", language.getWindow().getDecorView());
        // Only "fa" selects Farsi; an unset or any other value selects English.
        language.findViewById("fa".equals(System.getProperty("language")) ? R.id.alert_select_language_fa : R.id.alert_select_language_en).performClick();

        Dialog login = ShadowDialog.getLatestDialog();
        print("Start, login dialog", login.getWindow().getDecorView());
        ((EditText) login.findViewById(R.id.alert_login_username)).setText(System.getProperty("username", "demo"));
        ((EditText) login.findViewById(R.id.alert_login_password)).setText(System.getProperty("password", "demo123"));
        login.findViewById(R.id.alert_login_ok).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        TestEnv.waitFor(() -> login.findViewById(R.id.alert_login_ok).isEnabled() || shadowOf(start).peekNextStartedActivity() != null);
        Intent next = shadowOf(start).getNextStartedActivity();
        if (next == null)
        {
            // With no started activity, the latest toast is printed as the reason; it is null if
            // no toast was shown.
            System.out.println("login failed: " + ShadowToast.getTextOfLatestToast());
            return;
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // waitFor idles the main looper on every pass, so this time-only condition gives pending
        // replies about three seconds to land, well inside waitFor's ten-second limit.
        long until = System.currentTimeMillis() + 3000;
        TestEnv.waitFor(() -> System.currentTimeMillis() > until);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
        {
            if (fragment instanceof Frag_Main_Home)
            {
                print("MainActivity, Home page", fragment.getView());
            }
        }
    }

    private static void print(String screen, View root)
    {
        System.out.println("== " + screen + " ==");
        print(root);
    }

    private static void print(View view)
    {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView)
        {
            TextView text = (TextView) view;
            // Text wins, then the hint in brackets: an empty field with hint Username prints
            // [Username].
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.trim().equals(""))
            {
                // Newlines become spaces so each view prints as one line.
                System.out.println("  " + shown.trim().replace('\n', ' '));
            }
        }
        else if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

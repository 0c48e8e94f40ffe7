/*
 * Covers sign-in, the accounts list and the main pages against local servers reached through
 * TestEnv. setUp starts that environment and resets Frag_Main_Home.Try_GET_INFO_USER, a static
 * that would otherwise carry over between tests. Each test either goes through Start's language
 * and login dialogs or signs in through TestEnv.signIn before building MainActivity, then checks
 * three places: the UI, the accounts database read through FuncDatabases, and the server user
 * records in TestEnv.app. The helpers fill in and submit a login dialog, force the accounts
 * RecyclerView to lay out so its rows exist, and click a view found by its text.
 */
package ir.ixnotix.instasmartfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import io.nivad.iab.Databases.ACCOUNTS;
import io.nivad.iab.Databases.FuncDatabases;

import ir.ixnotix.instasmartfull.Main.Frag_Main_Accounts;
import ir.ixnotix.instasmartfull.Main.Frag_Main_Home;
import ir.ixnotix.instasmartfull.Main.Frag_Main_Seke;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Start, MainActivity, the accounts database and the Instagram client against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest
{
    @Before
    public void setUp() throws Exception
    {
        TestEnv.start();
        // Static counter on Home, reset so a value from another test cannot alter Home's refresh.
        Frag_Main_Home.Try_GET_INFO_USER = 0;
    }

    @After
    public void tearDown()
    {
        TestEnv.stop();
    }

    @Test
    public void firstStartChoosesLanguageLogsInAndShowsHome() throws Exception
    {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        // On a first start Start shows the language dialog before anything else; picking English
        // has to switch the app to English at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_select_language_en).performClick();
        assertTrue(Application.isEnglish());

        // The login dialog follows the language choice, and is the dialog shown most recently.
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals("Login to Instagram", ((TextView) login.findViewById(R.id.alert_login_title)).getText().toString());
        logIn(login, "demo", "demo123");
        // peek does not consume the intent, so getNextStartedActivity can still read it below.
        TestEnv.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals("demo", FuncDatabases.GetLastUser().getUSERNAME());
        assertEquals("1001", FuncDatabases.GetLastUser().getUSERID());
        // The session hash is kept in preferences under "Hash_" plus the user id, here 1001.
        assertEquals(Application.userHash, Application.preferences.getString("Hash_1001", null));

        // Coins changed on the server after the sign-in reach the header through get_profile.
        TestEnv.app.user("1001").put("COIN_FOLLOW", 321);
        // Start hands over to MainActivity once the login succeeds.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();
        TestEnv.waitFor(() -> Frag_Main_Home.home_coins_follow.getText().toString().equals("321"));
        assertEquals("demo", Frag_Main_Home.home_username.getText().toString());
        assertEquals("800", Frag_Main_Home.home_coins_other.getText().toString());
        // The refreshed coin count is also written back to the local accounts table.
        assertEquals("321", FuncDatabases.GetLastUser().getCOIN_FOLLOW());
    }

    @Test
    public void wrongPasswordShowsTheMessageAndStoresNothing()
    {
        TestEnv.language("en");
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        Dialog login = ShadowDialog.getLatestDialog();
        logIn(login, "demo", "wrong");
        // Waits for OK to be enabled again, which this test takes as the sign that the login reply
        // has been handled.
        TestEnv.waitFor(() -> login.findViewById(R.id.alert_login_ok).isEnabled());
        assertEquals("The password you entered is incorrect.", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());
        // A failed login leaves the accounts table empty and the dialog open.
        assertEquals(0, FuncDatabases.GetAllUserSize());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void accountsPageSwitchesAndLogsOut() throws Exception
    {
        TestEnv.language("en");
        TestEnv.signIn("sara", "sara123");
        // demo is signed in last, so it is the current account and takes row 0.
        TestEnv.signIn("demo", "demo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Row 0 is the current account (demo), row 1 sara: tapping sara and confirming switches.
        row(main, 1).findViewById(R.id.row_accounts_card).performClick();
        // Switching waits for a confirmation; "Yes" is found by its text in the dialog's views.
        click(ShadowDialog.getLatestDialog(), "Yes");
        assertEquals("sara", FuncDatabases.GetLastUser().getUSERNAME());
        assertEquals(Start.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A switch restarts through Start and closes this MainActivity.
        assertTrue(main.isFinishing());

        // A fresh MainActivity shows sara, now current, in row 0.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View current = row(main, 0);
        assertEquals("sara", ((TextView) current.findViewById(R.id.row_accounts_username)).getText().toString());
        current.findViewById(R.id.row_accounts_logout).performClick();
        click(ShadowDialog.getLatestDialog(), "Yes");
        // Logging out removes sara's row, leaving demo as the only and current account.
        assertEquals(1, FuncDatabases.GetAllUserSize());
        assertEquals("demo", FuncDatabases.GetLastUser().getUSERNAME());
        // Start is only launched once the main looper has moved on, so it is advanced a second
        // before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Start.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addRowRecyclingTheCurrentAccountsRowShowsNoLogout() throws Exception
    {
        TestEnv.language("en");
        TestEnv.signIn("sara", "sara123");
        TestEnv.signIn("demo", "demo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View demo = row(main, 0);
        // sara, now without a picture (the add row), moves to the top; the refresh binds it into demo's row.
        ACCOUNTS sara = FuncDatabases.GetAllUser().get(1);
        FuncDatabases.Update(sara.getId(), "PIC", "");
        // CreateSortAccount gives the sort value that moves sara to the top of the list.
        FuncDatabases.Update(sara.getId(), "SORT", String.valueOf(FuncDatabases.CreateSortAccount()));
        Frag_Main_Accounts.UpdateAccounts();
        // The same view object is returned for row 0, proving demo's row was rebound, not
        // replaced.
        assertSame(demo, row(main, 0));
        assertEquals(View.GONE, demo.findViewById(R.id.row_accounts_logout).getVisibility());
        assertEquals(View.GONE, demo.findViewById(R.id.row_accounts_logged).getVisibility());
        // Binding the add row must clear the logout button, the signed-in mark and the username
        // left by demo's binding.
        assertEquals("", ((TextView) demo.findViewById(R.id.row_accounts_username)).getText().toString());
    }

    @Test
    public void earnPagesComeBackInARebuiltEarnView() throws Exception
    {
        TestEnv.signIn("demo", "demo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager pages = main.getSupportFragmentManager();
        // Finds the earn page among MainActivity's top-level fragments.
        Fragment earn = pages.getFragments().stream().filter(f -> f instanceof Frag_Main_Seke).findFirst().get();
        pages.beginTransaction().detach(earn).commitNow();
        // Detaching and reattaching destroys the fragment's view and builds a new one, which must
        // get its controls back.
        pages.beginTransaction().attach(earn).commitNow();
        TestEnv.waitFor(() -> earn.getView().findViewById(R.id.get_do) != null);
    }

    @Test
    public void addAccountFromAccountsPageStoresItAndRestarts() throws Exception
    {
        TestEnv.language("en");
        TestEnv.signIn("demo", "demo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The add button on the accounts list opens the same login dialog as Start.
        main.findViewById(R.id.home_list_accounts_add).performClick();
        logIn(ShadowDialog.getLatestDialog(), "sara", "sara123");
        TestEnv.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        assertEquals(Start.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Adding an account restarts through Start, as switching does.
        assertTrue(main.isFinishing());
        assertEquals(2, FuncDatabases.GetAllUserSize());
        assertEquals("sara", FuncDatabases.GetLastUser().getUSERNAME());
        // The follower count is copied from the server profile into the new row.
        assertEquals("4", FuncDatabases.GetLastUser().getFOLLOWERS());
        // sara's hash is stored under her own id, 1002, next to demo's.
        assertEquals(Application.userHash, Application.preferences.getString("Hash_1002", null));
    }

    @Test
    public void loginRequiredReplyGoesBackToLogin() throws Exception
    {
        TestEnv.language("en");
        TestEnv.signIn("demo", "demo123");
        // Without its session the stand-in answers Home's refresh with login_required.
        Application.preferences.edit().remove("session_1001").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for a dialog that has the login OK button, so no other dialog is taken for the
        // login prompt.
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_login_ok) != null);
        assertEquals("Your login has expired, please log in again", ShadowToast.getTextOfLatestToast());

        logIn(ShadowDialog.getLatestDialog(), "demo", "demo123");
        TestEnv.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Logging in again restores the session that was removed.
        assertTrue(Application.preferences.contains("session_1001"));
    }

    private static void logIn(Dialog login, String username, String password)
    {
        ((EditText) login.findViewById(R.id.alert_login_username)).setText(username);
        ((EditText) login.findViewById(R.id.alert_login_password)).setText(password);
        login.findViewById(R.id.alert_login_ok).performClick();
    }

    /**
     * In Robolectric a RecyclerView creates no view holders until it is measured and laid out, so
     * it is given an exact 1080 by 1920 size first. findViewHolderForAdapterPosition returns null
     * for a position not laid out, so the position must fit in that height.
     */
    private static View row(MainActivity main, int position)
    {
        RecyclerView list = main.findViewById(R.id.home_list_accounts);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(Dialog dialog, String text)
    {
        // Fails the test when no view with this text handled the click.
        assertTrue(click(dialog.getWindow().getDecorView(), text));
    }

    /**
     * Depth-first search; a Button counts because it is a TextView. The first match whose
     * performClick returns true ends the search. A match that returns false, because it has no
     * click listener, gives way to the views after it.
     */
    private static boolean click(View view, String text)
    {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
        {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            if (click(((ViewGroup) view).getChildAt(i), text))
            {
                return true;
            }
        }
        return false;
    }
}

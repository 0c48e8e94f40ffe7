/*
 * Checks Home's coin jobs, messages, coin history and the screens Home opens, each started from
 * its Home card. setUp starts the environment in English, signs in demo and builds MainActivity,
 * so every test begins on Home with the server balances of user 1001. The helpers act on the
 * dialog shown last: they tap by id or by button text, fill fields and read the latest toast.
 * Results are checked against the server record, read through coins(), and against Home's own
 * views. next() asserts which activity Home started and builds it from that intent so the test can
 * go on inside it.
 */
package ir.ixnotix.instasmartfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.nivad.iab.Databases.FuncDatabases;

import ir.ixnotix.instasmartfull.Main.Frag_Main_Home;
import ir.ixnotix.instasmartfull.SellCoin.SellCoinActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home's coin jobs, messages and coin history, each from its Home card against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest
{
    MainActivity main;

    @Before
    public void setUp() throws Exception
    {
        TestEnv.start();
        TestEnv.language("en");
        TestEnv.signIn("demo", "demo123");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown()
    {
        TestEnv.stop();
    }

    /** Taps the view with this id, or else the button with this text, in the dialog shown last. */
    static void tap(Object idOrText)
    {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // An Integer is taken as a view id and a String as button text; any other type throws
        // ClassCastException, and a view not found throws NullPointerException on the click.
        View view = idOrText instanceof Integer ? root.findViewById((Integer) idOrText) : button(root, (String) idOrText);
        view.performClick();
    }

    /**
     * Unlike the TextView searches in the other tests, only Button views match, so a label with
     * the same text is passed over.
     */
    static View button(View view, String text)
    {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            View found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    static void type(int id, String text)
    {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
    }

    static String toast()
    {
        // String.valueOf turns a missing toast into "null", so waitFor conditions can call equals
        // before any toast has appeared.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    String text(int id)
    {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    <T extends Activity> T next(Class<T> type)
    {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the intent Home started, so it gets Home's extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    int coins(String id, String key)
    {
        // optInt gives 0 for a key the user record lacks.
        return TestEnv.app.user(id).optInt(key);
    }

    @Test
    public void transferLowersSenderAndRaisesReceiverOnServer()
    {
        main.findViewById(R.id.home_trans_coin).performClick();
        // Picks the transfer mode in the first dialog; the transfer form opens in its place.
        tap(R.id.alert_trans_model_tans);
        type(R.id.alert_trans_coin_username, "sara");
        type(R.id.alert_trans_coin_number, "25");
        tap(R.id.alert_trans_coin_model_follow);
        tap("Send");
        TestEnv.waitFor(() -> toast().equals("Coin Send"));
        // Sending 25 takes 35 from demo, 500 to 465, while sara receives exactly 25, reaching
        // 1025.
        assertEquals(465, coins("1001", "COIN_FOLLOW"));
        assertEquals(1025, coins("1002", "COIN_FOLLOW"));
        assertEquals("465", text(R.id.home_coins_follow));
    }

    @Test
    public void transferToOwnUsernameIsRefusedBeforeAnyRequest()
    {
        main.findViewById(R.id.home_trans_coin).performClick();
        tap(R.id.alert_trans_model_tans);
        type(R.id.alert_trans_coin_username, "demo");
        type(R.id.alert_trans_coin_number, "25");
        tap(R.id.alert_trans_coin_model_follow);
        tap("Send");
        // The refusal comes at once, with no wait, and the wait dialog never shows, so no request
        // was made.
        assertEquals("It is not possible to transfer coins for yourself!", toast());
        assertFalse(Frag_Main_Home.wait.isShowing());
        // A new dialog has no coin model ticked, whatever the last one had.
        main.findViewById(R.id.home_trans_coin).performClick();
        tap(R.id.alert_trans_model_tans);
        type(R.id.alert_trans_coin_username, "sara");
        type(R.id.alert_trans_coin_number, "25");
        tap("Send");
        // Without a ticked model, Send is refused.
        assertEquals("Please Enter Model Coin", toast());
    }

    @Test
    public void conversionBelowMinimumShowsMinimum()
    {
        main.findViewById(R.id.home_trans_coin).performClick();
        // The conversion mode; 5 is below the server's minimum of 10.
        tap(R.id.alert_trans_model_fto);
        type(R.id.alert_fto_number, "5");
        tap("Convert");
        TestEnv.waitFor(() -> toast().equals("Minimum number of coins to convert is 10"));
        assertEquals(500, coins("1001", "COIN_FOLLOW"));
    }

    @Test
    public void usedGiftCodeIsRefused()
    {
        main.findViewById(R.id.home_gift_code).performClick();
        type(R.id.alert_input_text_text, "GIFT20");
        tap(R.id.alert_show_text_ok);
        // The first use of the code adds 20 follow coins, 500 to 520.
        TestEnv.waitFor(() -> text(R.id.home_coins_follow).equals("520"));
        main.findViewById(R.id.home_gift_code).performClick();
        type(R.id.alert_input_text_text, "GIFT20");
        tap(R.id.alert_show_text_ok);
        TestEnv.waitFor(() -> toast().equals("The code is consumed"));
        // The second use is refused and the balance stays at 520.
        assertEquals(520, coins("1001", "COIN_FOLLOW"));
    }

    @Test
    public void messagesBadgeAndSecondPage()
    {
        // Twelve unread messages on the server set the badge.
        TestEnv.waitFor(() -> text(R.id.home_messages_count).equals("12"));
        main.findViewById(R.id.home_messages).performClick();
        // Opening the messages hides the badge straight away.
        assertEquals(View.GONE, main.findViewById(R.id.home_messages_count).getVisibility());
        My_Messages messages = next(My_Messages.class);
        final RecyclerView list = messages.findViewById(R.id.list_messages);
        // The first page holds 10 messages.
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 10);
        // A later page that fails, with no server or with a reply that is no list, keeps the list and is asked again.
        String url = Application.baseUrl;
        // One base has nothing listening and the other points at a path that does not answer with
        // a list.
        for (String failing : new String[]{"http://127.0.0.1:1/", url + "none/"})
        {
            Application.baseUrl = failing;
            // The toast is cleared so the one from the previous round cannot satisfy the wait.
            ShadowToast.reset();
            list.scrollBy(0, -100);
            // Scrolling up and then far down reaches the end of the list, which asks for the next
            // page.
            list.scrollBy(0, 100000);
            TestEnv.waitFor(() -> toast().equals("Error to Connect!"));
            // A failed page hides the loading row and keeps the list on screen.
            assertEquals(View.GONE, messages.findViewById(R.id.lazyload_laye).getVisibility());
            assertEquals(View.VISIBLE, list.getVisibility());
        }
        Application.baseUrl = url;
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        // With the right base restored the next request succeeds and the list grows to 12, so the
        // second page holds 2.
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 12);
    }

    @Test
    public void storyFetchThatFailsClosesTheWait()
    {
        // The wait dialog is shown first, so the test can see the failed fetch close it.
        Frag_Main_Home.wait.show();
        Frag_Main_Home.GetStory("4242"); // no such user: the stand-in answers "User not found"
        TestEnv.waitFor(() -> !Frag_Main_Home.wait.isShowing());
        // The error toast is this fixed text even though setUp chose English.
        assertEquals("خطا در دریافت استوری !", toast());
    }

    @Test
    public void coinHistoryListsTheTransfer() throws Exception
    {
        // Persian is chosen so the history row below is checked in its Persian wording.
        TestEnv.language("fa");
        // Sends 15 coins to sara straight to the server, with no dialog, to put one transfer into
        // the history.
        assertEquals("ok", TestEnv.post(Application.baseUrl + "trans_coin.php", "me", "1001", "Hash", Application.userHash,
                "he", "sara", "coin", "15", "model", "1", "Version", "66", "AndroidID", Application.getAndroidId()));
        main.findViewById(R.id.home_action_manfi_card).performClick();
        Actions actions = next(Actions.class);
        final RecyclerView list = actions.findViewById(R.id.list_messages);
        TestEnv.waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("انتقال سکه به sara", ((TextView) row.findViewById(R.id.row_actions_text)).getText().toString());
        // The row counts 25 for 15 sent, 10 more than the amount, just as sending 25 took 35 in
        // the transfer test.
        assertEquals("25", ((TextView) row.findViewById(R.id.row_actions_count)).getText().toString());
    }

    @Test
    public void sellingCoinsLowersBalance()
    {
        main.findViewById(R.id.home_sell_coin).performClick();
        SellCoinActivity sell = next(SellCoinActivity.class);
        // Selling from the other coins: 600 of 800 leaves 200.
        sell.findViewById(R.id.sell_coin_model_other).performClick();
        ((EditText) sell.findViewById(R.id.sell_coin_number)).setText("600");
        ((EditText) sell.findViewById(R.id.sell_coin_account)).setText("6037-0000-1111-2222");
        sell.findViewById(R.id.sell_coin_ok).performClick();
        TestEnv.waitFor(() -> coins("1001", "COIN_OTHER") == 200);
        // The new balance reaches the local account row as well as the server.
        TestEnv.waitFor(() -> FuncDatabases.GetLastUser().getCOIN_OTHER().equals("200"));
        assertEquals("Other Coin: 200", ((TextView) sell.findViewById(R.id.sell_coin_other)).getText().toString());
    }

    @Test
    public void changingLanguageStoresItAndRestartsThroughStart()
    {
        main.findViewById(R.id.home_change_language).performClick();
        tap(R.id.alert_select_language_fa);
        assertEquals("fa", Application.preferences.getString("Language", ""));
        assertTrue(main.isFinishing());
        Start start = next(Start.class);
        // The language is already stored, so Start goes straight on to MainActivity without asking
        // again.
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactSupportOpensAbout()
    {
        main.findViewById(R.id.home_about).performClick();
        // next() asserts that About is what Home started.
        next(About.class);
    }

    @Test
    public void voteOpensTheStorePage()
    {
        Application.zeroText = "0";
        main.findViewById(R.id.home_vote).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals("bazaar://details?id=ir.ixnotix.instasmartfull", intent.getDataString());
        // The vote opens the store app's details page for this app's package, aimed at that app by
        // package name.
        assertEquals("com.farsitel.bazaar", intent.getPackage());
    }
}

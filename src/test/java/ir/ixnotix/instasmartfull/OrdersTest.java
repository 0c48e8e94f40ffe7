/*
 * Drives the orders page of MainActivity's pager. A test picks a target on one of the order
 * sub-pages, taps its add button, then checks the toast, the order recorded by TestEnv's app
 * server, the coin balances and the order-list screen. open() signs in demo, clears static state
 * the sub-pages and MainActivity keep across tests, builds MainActivity, waits for the profile
 * request and switches the pager to the orders page. The helpers find views in
 * Frag_Main_Sefaresh's child fragments, fill input dialogs and wait for requests to finish;
 * lastOrder reads the newest order back from the server's store.
 */
package ir.ixnotix.instasmartfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import io.nivad.iab.Databases.FuncDatabases;

import ir.ixnotix.instasmartfull.Main.Frag_Main_Sefaresh;
import ir.ixnotix.instasmartfull.Main.Frag_Main_Sefaresh_Frag;
import ir.ixnotix.instasmartfull.Main.Frag_Main_Sefaresh_Frag2;
import ir.ixnotix.instasmartfull.Main.Frag_Main_Sefaresh_Frag3;
import ir.ixnotix.instasmartfull.Main.Frag_Main_Sefaresh_Frag4;
import ir.ixnotix.instasmartfull.Sefaresh.Sefaresh;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest
{
    /**
     * The success toast of a placed order, compared with what order() returns.
     */
    static final String OK = "Your order was successfully recorded and run";
    MainActivity main;

    @Before
    public void setUp() throws Exception
    {
        main = open();
    }

    @After
    public void tearDown()
    {
        TestEnv.stop();
    }

    /** demo signed in (500 follow, 800 other coins), MainActivity on the orders page. */
    static MainActivity open() throws Exception
    {
        TestEnv.start();
        TestEnv.language("en");
        TestEnv.signIn("demo", "demo123");
        // These statics live on the fragments, MainActivity and Application rather than on an
        // instance, so they are reset before each build to keep one test's selection, message
        // count or private flag from carrying into the next.
        Frag_Main_Sefaresh_Frag.get_id = "";
        Frag_Main_Sefaresh_Frag2.link_post = "";
        Frag_Main_Sefaresh_Frag3.link_post = "";
        // -1 marks a count not yet loaded; the wait below ends once get_profile sets a count of
        // zero or more.
        MainActivity.Message_Count = -1;
        Application.isPrivate = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.waitFor(() -> MainActivity.Message_Count >= 0); // get_profile has answered
        MainActivity.pager.setCurrentItem(4);
        return main;
    }

    /**
     * Scans Frag_Main_Sefaresh's fragments for an exact class match, so subclasses do not count,
     * and finds id in that fragment's view. It fails the test if that page has no fragment yet.
     */
    static View view(Class<?> page, int id)
    {
        for (Fragment f : Frag_Main_Sefaresh.fragmentManager.getFragments())
        {
            if (f.getClass() == page)
            {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError(page + " not created");
    }

    /** Types into the input dialog that the tap opened and presses its OK. */
    static Dialog input(View opener, String text)
    {
        // The dialog opened by the click becomes ShadowDialog's latest, which is the one filled
        // in.
        opener.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.alert_input_text_text)).setText(text);
        dialog.findViewById(R.id.alert_show_text_ok).performClick();
        // Returned so callers can check that the dialog closed.
        return dialog;
    }

    static void pickByLink(Class<?> page, String link)
    {
        // Opens the page's picture selector and picks the link option. It returns only when
        // MainActivity's wait dialog is gone, which means the post lookup has finished.
        view(page, R.id.select_pic).performClick();
        input(ShadowDialog.getLatestDialog().findViewById(R.id.alert_select_who_3), link);
        TestEnv.waitFor(() -> !MainActivity.wait.isShowing());
    }

    /** Taps the page's order button and returns the toast that ends the request. */
    static String order(Class<?> page)
    {
        // Cleared so that a toast from an earlier step cannot satisfy the wait; the request counts
        // as ended once a toast exists and the page's wait dialog has closed.
        ShadowToast.reset();
        view(page, R.id.alert_set_sefaresh_number_add).performClick();
        TestEnv.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !Frag_Main_Sefaresh.wait.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    static JSONObject lastOrder() throws Exception
    {
        // Orders are appended, so the last element is the one just placed.
        JSONArray orders = TestEnv.app.orders();
        return orders.getJSONObject(orders.length() - 1);
    }

    @Test
    public void followerOrderForASearchedUserTakesTwoFollowCoinsEach() throws Exception
    {
        Dialog search = input(view(Frag_Main_Sefaresh_Frag.class, R.id.select_user), "sara");
        // The search resolves sara to id 1002.
        TestEnv.waitFor(() -> Frag_Main_Sefaresh_Frag.get_id.equals("1002"));
        assertFalse(search.isShowing());
        assertEquals("@sara", ((TextView) view(Frag_Main_Sefaresh_Frag.class, R.id.username)).getText().toString());
        // One plus click raises the count from the default 50 (the refusal test's 100-coin charge
        // shows it) to the 60 recorded below.
        view(Frag_Main_Sefaresh_Frag.class, R.id.plus).performClick();

        assertEquals(OK, order(Frag_Main_Sefaresh_Frag.class));
        JSONObject placed = lastOrder();
        // Joined fields: part 0 is a follower order, for user 1002 sara, 60 requested,
        // start_counter 4.
        assertEquals("0 1002 sara 60 4", placed.getString("part") + " " + placed.getString("id_user") + " "
                + placed.getString("username_user") + " " + placed.getString("darkhasti") + " " + placed.getString("start_counter"));
        // 60 followers at two follow coins each: 500 - 120 = 380; other coins stay at 800.
        assertEquals(380, TestEnv.app.user("1001").getInt("COIN_FOLLOW"));
        assertEquals(800, TestEnv.app.user("1001").getInt("COIN_OTHER"));
        // The page's balance label shows the new balance.
        assertEquals("380", Frag_Main_Sefaresh_Frag.alert_set_sefaresh_number_your_other.getText().toString());
    }

    @Test
    public void likeOrderByLinkTakesOtherCoinsOnEveryPage() throws Exception
    {
        pickByLink(Frag_Main_Sefaresh_Frag2.class, "https://www.instagram.com/p/SARA1/");
        // remove_pic shows once a post has been selected.
        assertEquals(View.VISIBLE, view(Frag_Main_Sefaresh_Frag2.class, R.id.remove_pic).getVisibility());

        assertEquals(OK, order(Frag_Main_Sefaresh_Frag2.class));
        JSONObject placed = lastOrder();
        // Part 1 is a like order; id_post joins the post id to its owner's id 1002.
        assertEquals("1", placed.getString("part"));
        assertEquals("2001_1002", placed.getString("id_post"));
        // code_post is not the link as typed: it carries a query the typed link lacked.
        assertEquals("https://www.instagram.com/p/SARA1/?utm_medium=copy_link", placed.getString("code_post"));
        assertEquals("Sunset at the sea", placed.getString("text_post"));
        assertEquals("2", placed.getString("start_counter"));
        // 800 - 700: this like order costs 100 other coins and no follow coins.
        assertEquals(700, TestEnv.app.user("1001").getInt("COIN_OTHER"));
        assertEquals(500, TestEnv.app.user("1001").getInt("COIN_FOLLOW"));
        // Pages 2, 3 and 4 share the other-coin balance, so all three labels must show the new
        // value.
        for (TextView balance : new TextView[]{Frag_Main_Sefaresh_Frag2.alert_set_sefaresh_number_your_other,
                Frag_Main_Sefaresh_Frag3.alert_set_sefaresh_number_your_other, Frag_Main_Sefaresh_Frag4.alert_set_sefaresh_number_your_other})
        {
            assertEquals("700", balance.getText().toString());
        }
    }

    @Test
    public void viewOrderByLinkSendsPartThreeWithTheViewCount() throws Exception
    {
        // The first child fragment's parent is the tabbed container, whose view holds the tab
        // buttons.
        View tabs = Frag_Main_Sefaresh.fragmentManager.getFragments().get(0).getParentFragment().getView();
        tabs.findViewById(R.id.tab_4_di).performClick();
        // Tapping the fourth tab's inactive button must show its active form.
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.tab_4_en).getVisibility());
        pickByLink(Frag_Main_Sefaresh_Frag4.class, "https://www.instagram.com/p/SARA2/");

        assertEquals(OK, order(Frag_Main_Sefaresh_Frag4.class));
        JSONObject placed = lastOrder();
        // Part 3 is the view order, for post 2002_1002, with start_counter 42 and 50 views
        // requested.
        assertEquals("3 2002_1002 42 50", placed.getString("part") + " " + placed.getString("id_post") + " "
                + placed.getString("start_counter") + " " + placed.getString("darkhasti"));
        // 800 - 700: the view order also costs 100 other coins.
        assertEquals(700, TestEnv.app.user("1001").getInt("COIN_OTHER"));
        assertEquals("700", Frag_Main_Sefaresh_Frag4.alert_set_sefaresh_number_your_other.getText().toString());
    }

    @Test
    public void tooFewCoinsGivesTheNoCoinMessage() throws Exception
    {
        // The page's own check: 10000 followers cost 20000 coins; nothing is sent.
        Frag_Main_Sefaresh_Frag.alert_set_sefaresh_number_set.setProgress(10000);
        view(Frag_Main_Sefaresh_Frag.class, R.id.alert_set_sefaresh_number_add).performClick();
        assertEquals("Unfortunately, you do not have enough coins to register this order!", ShadowToast.getTextOfLatestToast());
        // The server's: the coins were spent elsewhere after the balance was read.
        Frag_Main_Sefaresh_Frag.alert_set_sefaresh_number_set.setProgress(50);
        // 50 followers need 100 coins, more than the 60 now on the server, while the page still
        // holds the old balance of 500.
        TestEnv.app.user("1001").put("COIN_FOLLOW", 60);
        int orders = TestEnv.app.orders().length();
        assertEquals("You do not have enough coins", order(Frag_Main_Sefaresh_Frag.class));
        // The refused order is not recorded and no coins are taken.
        assertEquals(orders, TestEnv.app.orders().length());
        assertEquals(60, TestEnv.app.user("1001").getInt("COIN_FOLLOW"));
    }

    @Test
    public void serverRefusalsShowTheirMessageAndCloseTheWait() throws Exception
    {
        // With RUNNING_MAX at 0, even the first order meets the running-order limit.
        TestEnv.app.settings().put("RUNNING_MAX", 0);
        assertEquals("You have a running order, please wait until the end", order(Frag_Main_Sefaresh_Frag.class));
        // The chained puts restore the running limit and raise the minimum above the page's
        // default of 50.
        TestEnv.app.settings().put("RUNNING_MAX", 3).put("ORDER_MIN", 100);
        assertEquals("The minimum order quantity is 100", order(Frag_Main_Sefaresh_Frag.class));
        TestEnv.app.settings().put("ORDER_MIN", 50);
        // The one accepted order; the identical order right after it is refused as a duplicate.
        assertEquals(OK, order(Frag_Main_Sefaresh_Frag.class));
        assertEquals("This is duplicate order. Please wait to get complete and submit again", order(Frag_Main_Sefaresh_Frag.class));
        // A blocked user gets the reopen message.
        TestEnv.app.user("1001").put("blocked", true);
        assertEquals("Please reopen application", order(Frag_Main_Sefaresh_Frag.class));
        // Refusals charge nothing: 500 - 400 is exactly the accepted order, 50 followers at two
        // coins each.
        assertEquals(400, TestEnv.app.user("1001").getInt("COIN_FOLLOW"));
    }

    @Test
    public void privateAccountCannotOrderForItsOwnPageButForOthers() throws Exception
    {
        TestEnv.waitFor(() -> FuncDatabases.GetLastUser().getBIO().equals("Demo account")); // Home's refresh has answered
        Application.isPrivate = true; // what that refresh sets for a private account
        // The count is kept to prove the refused own-page order records nothing.
        int orders = TestEnv.app.orders().length();
        view(Frag_Main_Sefaresh_Frag.class, R.id.alert_set_sefaresh_number_add).performClick();
        assertEquals("Your page is closed, please put your page in public mode first, then log out once and log in again and place your order.",
                ShadowToast.getTextOfLatestToast());
        // Refused before any request is made, so the wait dialog must not be left showing.
        assertFalse(Frag_Main_Sefaresh.wait.isShowing());

        // Ordering for another user, sara, still goes through while the flag is set.
        input(view(Frag_Main_Sefaresh_Frag.class, R.id.select_user), "sara");
        TestEnv.waitFor(() -> Frag_Main_Sefaresh_Frag.get_id.equals("1002"));
        assertEquals(OK, order(Frag_Main_Sefaresh_Frag.class));
        assertEquals(orders + 1, TestEnv.app.orders().length());
        assertEquals("1002", lastOrder().getString("id_user"));
    }

    @Test
    public void orderListShowsThePlacedOrdersWithTheirProgress() throws Exception
    {
        pickByLink(Frag_Main_Sefaresh_Frag2.class, "https://www.instagram.com/p/SARA1/");
        assertEquals(OK, order(Frag_Main_Sefaresh_Frag2.class));
        // sara likes it once
        TestEnv.post(Application.baseUrl + "done_sefaresh.php", "id", "1002", "Hash", "hash1002",
                "ID", lastOrder().getString("ID"), "skip", "0", "Version", "66");

        // Pager item 2 is where the test reaches the home_sefareshat button.
        MainActivity.pager.setCurrentItem(2);
        main.findViewById(R.id.home_sefareshat).performClick();
        // The Sefaresh activity is built by hand from the intent the button queued.
        Sefaresh list = Robolectric.buildActivity(Sefaresh.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.list_sefaresh);
        // Two rows: the like order placed here and demo's follower order already on the server,
        // which is shown as completed.
        TestEnv.waitFor(() -> rows.getChildCount() == 2);

        View like = rows.getChildAt(0);
        assertEquals("Order 50 Likes", text(like, R.id.row_my_sefaresh_follow_darkhasti));
        // done_sefaresh counted one like, so the row reads 1 of 50 and the bar sits at 1.
        assertEquals("1 / 50 In Progress", text(like, R.id.row_my_sefaresh_follow_prog_min) + " / "
                + text(like, R.id.row_my_sefaresh_follow_prog_max) + " " + text(like, R.id.row_my_sefaresh_follow_status));
        assertEquals(1, ((ProgressBar) like.findViewById(R.id.row_my_sefaresh_follow_prog)).getProgress());
        View follow = rows.getChildAt(1);
        assertEquals("Order 50 Followers @demo Completed", text(follow, R.id.row_my_sefaresh_follow_darkhasti) + " "
                + text(follow, R.id.row_my_sefaresh_follow_username) + " " + text(follow, R.id.row_my_sefaresh_follow_status));

        // Clicking a post order's username opens that post's detail dialog.
        like.findViewById(R.id.row_my_sefaresh_follow_username).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Sunset at the sea", ((TextView) detail.findViewById(R.id.alert_detail_media_text)).getText().toString());

        // A holder that showed the post row, bound again to the follower row, opens nothing.
        RecyclerView.Adapter adapter = rows.getAdapter();
        // Both binds use view type 0; binding row 0 and then row 1 into one holder shows that no
        // row-0 click survives the follower binding.
        RecyclerView.ViewHolder reused = adapter.createViewHolder(rows, 0);
        adapter.bindViewHolder(reused, 0);
        adapter.bindViewHolder(reused, 1);
        reused.itemView.findViewById(R.id.row_my_sefaresh_follow_username).performClick();
        // assertSame proves the click created no new dialog.
        assertSame(detail, ShadowDialog.getLatestDialog());
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

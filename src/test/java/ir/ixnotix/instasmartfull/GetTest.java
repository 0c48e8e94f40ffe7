/*
 * Exercises the earn pages, where the user carries out other users' orders for coins. The orders
 * come from TestEnv.app.orders() and the Instagram side from TestEnv.instagram, and both are
 * checked after each action. open() signs in and moves MainActivity's pager to the earn host, and
 * page() looks one level down in each top-level fragment's child manager for a given page.
 * doneBy() tells whether user 1001 is listed on an order as having done it. tearDown cancels the
 * static automatic-mode timer, which would otherwise keep running into the next test.
 */
package ir.ixnotix.instasmartfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import io.nivad.iab.Databases.FuncDatabases;
import io.nivad.iab.Instagram.InstagramAPI;

import ir.ixnotix.instasmartfull.Get.Frag_Main_Blended;
import ir.ixnotix.instasmartfull.Get.Frag_Main_Comment;
import ir.ixnotix.instasmartfull.Get.Frag_Main_Follow;
import ir.ixnotix.instasmartfull.Get.Frag_Main_Like;
import ir.ixnotix.instasmartfull.Get.Frag_Main_View;
import ir.ixnotix.instasmartfull.bubbleseekbar.BubbleSeekBar;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import server.InstagramServer;

@RunWith(RobolectricTestRunner.class)
public class GetTest
{
    @Before
    public void setUp() throws Exception
    {
        TestEnv.start();
        TestEnv.language("en");
    }

    @After
    public void tearDown()
    {
        // Frag_Main_Blended.timer is static; it is cancelled and cleared so automatic mode stops
        // here.
        if (Frag_Main_Blended.timer != null)
        {
            Frag_Main_Blended.timer.cancel();
            Frag_Main_Blended.timer = null;
        }
        TestEnv.stop();
    }

    @Test
    public void followOrderCreditsOneFollowCoinAndShowsTheNextOrder() throws Exception
    {
        // Queues a second order, ID 5, from reza.m, so after the first follow the page has another
        // order to show.
        TestEnv.app.orders().put(new JSONObject("{ID:'5',id_user_req:'1005',part:'0',darkhasti:'10',daryafti:'0',status:'0',"
                + "id_user:'1005',username_user:'reza.m',done_by:[],skipped_by:[]}"));
        MainActivity main = open();
        View follow = page(main, Frag_Main_Follow.class);
        TextView username = follow.findViewById(R.id.get_username);
        // The first order shown comes from the base data and is sara's.
        TestEnv.waitFor(() -> username.getText().toString().equals("sara"));

        follow.findViewById(R.id.get_do).performClick();

        TestEnv.waitFor(() -> username.getText().toString().equals("reza.m"));
        // One follow adds one follow coin, 500 to 501, and leaves the 800 other coins as they
        // were.
        assertEquals(501, TestEnv.app.user("1001").getInt("COIN_FOLLOW"));
        assertEquals(800, TestEnv.app.user("1001").getInt("COIN_OTHER"));
        // The follow really reached the Instagram server: sara's followers now include 1001.
        assertTrue(TestEnv.instagram.user("sara").getJSONArray("followers").toString().contains("\"1001\""));
        // The new balance is also synced into the local account row.
        TestEnv.waitFor(() -> FuncDatabases.GetLastUser().getCOIN_FOLLOW().equals("501"));

        // Skipping reza.m's order leaves no order, so the page shows its empty text, disables the
        // action and pays nothing.
        follow.findViewById(R.id.get_skip).performClick();

        TestEnv.waitFor(() -> ((TextView) follow.findViewById(R.id.get_empty)).getText().toString().equals("No order now, tap to try again"));
        assertFalse(follow.findViewById(R.id.get_do).isEnabled());
        assertEquals(501, TestEnv.app.user("1001").getInt("COIN_FOLLOW"));
    }

    @Test
    public void commentOrderPostsOneOfItsCommentsAndViewOrderOpensThePost() throws Exception
    {
        // Order 5 carries a post link with a query string, which the view page opens as it is.
        TestEnv.app.orders().put(new JSONObject("{ID:'5',id_user_req:'1005',part:'3',darkhasti:'10',daryafti:'0',status:'0',id_user:'1005',"
                + "username_user:'reza.m',code_post:'https://www.instagram.com/p/REZA1/?utm_medium=copy_link',done_by:[],skipped_by:[]}"));
        MainActivity main = open();
        ((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        View comment = page(main, Frag_Main_Comment.class);
        View view = page(main, Frag_Main_View.class);
        TestEnv.waitFor(() -> comment.findViewById(R.id.get_do).isEnabled() && view.findViewById(R.id.get_do).isEnabled());

        comment.findViewById(R.id.get_do).performClick();
        // Order 3 from the base data is the comment order done here.
        TestEnv.waitFor(() -> doneBy("3"));
        JSONArray comments = TestEnv.instagram.user("sara").getJSONArray("posts").getJSONObject(0).getJSONArray("comments");
        JSONObject posted = comments.getJSONObject(comments.length() - 1);
        assertEquals("1001", posted.getString("user_id"));
        // Either of the two texts is accepted, so the test does not depend on which one is posted.
        assertTrue(posted.getString("text").equals("Nice!") || posted.getString("text").equals("Great photo"));

        view.findViewById(R.id.get_do).performClick();
        TestEnv.waitFor(() -> doneBy("5"));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The link is opened unchanged, query string included.
        assertEquals("https://www.instagram.com/p/REZA1/?utm_medium=copy_link", opened.getDataString());
        // Each of the two orders adds one other coin, 800 to 802; follow coins stay at 500.
        assertEquals(802, TestEnv.app.user("1001").getInt("COIN_OTHER"));
        assertEquals(500, TestEnv.app.user("1001").getInt("COIN_FOLLOW"));
    }

    @Test
    public void actionBlockStartsTheCountdownAndHoldsTheActionsUntilItEnds() throws Exception
    {
        TestEnv.instagram.stop();
        // Restarts the Instagram server with the same base data but action_limit 0, so the first
        // action is answered with a block. The client is then pointed at the new port.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
        TestEnv.instagram = InstagramServer.start(0, data.getJSONObject("instagram").put("action_limit", 0));
        InstagramAPI.baseUrl = "http://127.0.0.1:" + TestEnv.instagram.port() + "/";
        MainActivity main = open();
        View follow = page(main, Frag_Main_Follow.class);
        View like = page(main, Frag_Main_Like.class);
        View doFollow = follow.findViewById(R.id.get_do);
        TextView timer = follow.findViewById(R.id.get_timer_block);
        TestEnv.waitFor(() -> doFollow.isEnabled() && like.findViewById(R.id.get_do).isEnabled());

        doFollow.performClick();

        Intent[] started = new Intent[1];
        // The one-element array lets the lambda hand the started service intent back to the test.
        TestEnv.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        assertEquals(ServiceBlock.class.getName(), started[0].getComponent().getClassName());
        // The block stores a 300-second countdown in the account and disables the action at once.
        assertEquals("300", FuncDatabases.GetLastUser().getTIMER_BLOCK());
        assertFalse(doFollow.isEnabled());

        // The countdown is cut to 2 seconds before the service starts, so the test does not wait
        // 300.
        FuncDatabases.Update("TIMER_BLOCK", "2");
        ServiceController<ServiceBlock> service = Robolectric.buildService(ServiceBlock.class, started[0]).create().startCommand(0, 1);
        // After one tick from 2 the label reads 1 second left, while every action page stays
        // disabled.
        TestEnv.waitFor(() -> timer.getText().toString().equals("Instagram blocked actions: 1 seconds left"));
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertFalse(doFollow.isEnabled());
        assertFalse(like.findViewById(R.id.get_do).isEnabled());

        TestEnv.waitFor(() -> doFollow.isEnabled() && like.findViewById(R.id.get_do).isEnabled());
        assertEquals(View.GONE, timer.getVisibility());
        // When the block ends the same sara order is back and nothing was credited.
        assertEquals("sara", ((TextView) follow.findViewById(R.id.get_username)).getText().toString());
        assertEquals(500, TestEnv.app.user("1001").getInt("COIN_FOLLOW"));

        // A second block, once the countdown has ended, reaches the same service instance and counts down again.
        TestEnv.waitFor(() -> FuncDatabases.GetLastUser().getTIMER_BLOCK().equals("0"));
        doFollow.performClick();
        TestEnv.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null);
        FuncDatabases.Update("TIMER_BLOCK", "5");
        // startCommand on the same controller sends the second block to the existing service
        // instance; from 5 the first tick shows 4.
        service.startCommand(0, 2);
        TestEnv.waitFor(() -> timer.getText().toString().equals("Instagram blocked actions: 4 seconds left"));
        assertFalse(like.findViewById(R.id.get_do).isEnabled());
        // A destroyed service counts down no more.
        service.destroy();
        // Waits 300 ms so a tick already under way can finish before the remaining seconds are
        // read.
        long settled = System.currentTimeMillis() + 300;
        TestEnv.waitFor(() -> System.currentTimeMillis() > settled);
        int left = service.get().remainingBlockSeconds;

        // Automatic mode started during the hold does no order.
        Frag_Main_Blended.ShowAlertAuto(5, 60, 20);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Start").performClick();
        long end = System.currentTimeMillis() + 1500;
        // Gives the automatic timer 1.5 seconds in which it could have tried an order.
        TestEnv.waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(Frag_Main_Blended.timer != null);
        // No new block service and no credited coin show that no order was done during the hold.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(800, TestEnv.app.user("1001").getInt("COIN_OTHER"));
        Frag_Main_Blended.timer.cancel();
        // The destroyed service did not count down while automatic mode ran.
        assertEquals(left, service.get().remainingBlockSeconds);
    }

    @Test
    public void automaticModeDoesOrdersOneAfterAnother() throws Exception
    {
        MainActivity main = open();
        ((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(0);
        View blended = page(main, Frag_Main_Blended.class);

        ((BubbleSeekBar) blended.findViewById(R.id.blended_seek)).setProgress(5);
        // Moving the seek bar is followed by the start dialog; three seconds of looper time let it
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog alert = ShadowDialog.getLatestDialog();
        withText(alert.getWindow().getDecorView(), "Start").performClick();

        TestEnv.waitFor(() -> doneBy("1"));
        // Right after order 1 is done, order 2 is not yet, so the orders run one after another,
        // not together.
        assertFalse(doneBy("2"));
        TestEnv.waitFor(() -> doneBy("2"));
        assertEquals(501, TestEnv.app.user("1001").getInt("COIN_FOLLOW"));
        // One follow and one other order each add one coin of their kind: 500 to 501 and 800 to
        // 801.
        assertEquals(801, TestEnv.app.user("1001").getInt("COIN_OTHER"));
        TextView state = blended.findViewById(R.id.blended_state);
        TestEnv.waitFor(() -> state.getText().toString().equals("Automatic mode: an order every 5 seconds, done: 2"));
    }

    private static MainActivity open() throws Exception
    {
        TestEnv.signIn("demo", "demo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Item 3 holds the earn pages; idling lets their fragments create their views.
        MainActivity.pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Searches only the child managers of top-level fragments, where the earn pages live; a
     * missing page fails the test with its name.
     */
    private static View page(MainActivity main, Class<? extends Fragment> type)
    {
        for (Fragment host : main.getSupportFragmentManager().getFragments())
        {
            for (Fragment fragment : host.getChildFragmentManager().getFragments())
            {
                if (type.isInstance(fragment))
                {
                    return fragment.getView();
                }
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * Depth-first; returns the first TextView with exactly this text, or null.
     */
    private static View withText(View view, String text)
    {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
        {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns false when no order has this ID, so it can be polled before the order exists.
     */
    private static boolean doneBy(String orderId)
    {
        JSONArray orders = TestEnv.app.orders();
        for (int i = 0; i < orders.length(); i++)
        {
            JSONObject order = orders.optJSONObject(i);
            if (order.optString("ID").equals(orderId))
            {
                return order.optJSONArray("done_by").toString().contains("\"1001\"");
            }
        }
        return false;
    }
}

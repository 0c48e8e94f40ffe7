/*
 * Covers the Profile, Followers and Followings screens against TestEnv's servers: choosing a post
 * for the like order page, an unknown username, opening a following's profile, and paging follower
 * and following lists. setUp starts TestEnv in English and clears
 * Frag_Main_Sefaresh_Frag2.link_post, a static that survives from one test to the next. Each test
 * signs in its own user and builds the activities it needs by hand, often from the intent an
 * earlier screen queued, because Robolectric does not start them.
 */
package ir.ixnotix.instasmartfull.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ir.ixnotix.instasmartfull.Application;
import ir.ixnotix.instasmartfull.Main.Frag_Main_Sefaresh_Frag2;
import ir.ixnotix.instasmartfull.MainActivity;
import ir.ixnotix.instasmartfull.R;
import ir.ixnotix.instasmartfull.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest
{
    @Before
    public void setUp() throws Exception
    {
        TestEnv.start();
        TestEnv.language("en");
        Frag_Main_Sefaresh_Frag2.link_post = "";
    }

    @After
    public void tearDown()
    {
        TestEnv.stop();
    }

    @Test
    public void postPickedFromLikeOrderPageBecomesItsSelection() throws Exception
    {
        TestEnv.signIn("demo", "demo123");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // select_pic is a static view on the like page, so it is clicked without looking the
        // fragment up.
        Frag_Main_Sefaresh_Frag2.select_pic.performClick();
        // Option 1 of the selector queues the Profile intent picked up below.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_select_who_1).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();

        final Profile profile = Robolectric.buildActivity(Profile.class, intent).setup().get();
        // demo has two posts; the list is filled asynchronously.
        TestEnv.waitFor(() -> profile.list_posts.getChildCount() == 2);
        assertEquals("2 Followers", ((TextView) profile.findViewById(R.id.profile_followers)).getText().toString());
        profile.findViewById(R.id.profile_followers).performClick();
        assertEquals(Followers.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        profile.list_posts.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking a post finishes Profile and writes the selection into Frag_Main_Sefaresh_Frag2's
        // static fields.
        assertTrue(profile.isFinishing());
        assertEquals("1001", Frag_Main_Sefaresh_Frag2.get_id);
        assertEquals("demo", Frag_Main_Sefaresh_Frag2.get_username);
        assertEquals("2101_1001", Frag_Main_Sefaresh_Frag2.id_post);
        assertEquals("DEMO1", Frag_Main_Sefaresh_Frag2.code_post);
        assertEquals("Hello", Frag_Main_Sefaresh_Frag2.text_post);
        assertEquals("1", Frag_Main_Sefaresh_Frag2.start_counter_cheched);
        assertTrue(Frag_Main_Sefaresh_Frag2.link_post.endsWith("/img/demo_post1.png"));

        // After a pause and resume of MainActivity the like page shows remove_pic, the sign that a
        // post is selected.
        main.pause().resume();
        assertEquals(View.VISIBLE, Frag_Main_Sefaresh_Frag2.remove_pic.getVisibility());
    }

    @Test
    public void unknownUsernameClosesProfile() throws Exception
    {
        TestEnv.signIn("demo", "demo123");
        // Who He and Page 2 describe someone else's profile; nobody does not exist on the
        // Instagram server.
        Intent intent = new Intent().putExtra("Username", "nobody").putExtra("Who", "He").putExtra("Page", 2);
        final Profile profile = Robolectric.buildActivity(Profile.class, intent).setup().get();
        // Profile closes itself once the lookup fails.
        TestEnv.waitFor(() -> profile.isFinishing());
        assertEquals("There is no such username!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myFollowingCountListsFollowingsAndARowOpensItsProfile() throws Exception
    {
        TestEnv.signIn("demo", "demo123");
        Intent intent = new Intent().putExtra("Username", "demo").putExtra("Who", "Me");
        final Profile profile = Robolectric.buildActivity(Profile.class, intent).setup().get();
        // The count text appears only after the profile loads, so the wait polls for it.
        TestEnv.waitFor(() -> ((TextView) profile.findViewById(R.id.profile_followings)).getText().toString().equals("2 Followings"));
        profile.findViewById(R.id.profile_followings).performClick();

        final Followings followings = Robolectric.buildActivity(Followings.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        TestEnv.waitFor(() -> followings.list_following.getChildCount() == 2);
        View row = followings.list_following.findViewHolderForAdapterPosition(1).itemView;
        // Row 1 of demo's two followings is nika.private.
        assertEquals("nika.private", ((TextView) row.findViewById(R.id.friends_username)).getText().toString());
        // The row's layout is what takes the click; the Profile it opens carries that user's name
        // in Username.
        row.findViewById(R.id.friends_laye).performClick();
        Intent opened = shadowOf(followings).getNextStartedActivity();
        assertEquals(Profile.class.getName(), opened.getComponent().getClassName());
        assertEquals("nika.private", opened.getStringExtra("Username"));
    }

    // A screen low enough for two rows to scroll.
    @Test
    @Config(qualifiers = "h160dp")
    public void followersLoadSecondPageOnScroll() throws Exception
    {
        TestEnv.signIn("sara", "sara123");
        final Followers followers = Robolectric.buildActivity(Followers.class).setup().get();
        // The first page holds sara's first two followers.
        TestEnv.waitFor(() -> followers.adapter.getItemCount() == 2);
        // Scrolling past the end of the short screen asks for the next page.
        followers.list_followers.scrollBy(0, 1000);
        // Waits, without running the UI thread, until the page is read (its cursor is empty): the
        // adapter's count changes only on the UI thread.
        long end = System.currentTimeMillis() + 10000;
        // max_id empties once the next page has been read; the 10-second cap stops the loop
        // spinning forever.
        while (!followers.max_id.isEmpty() && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
        }
        // Still 2: the new rows wait for the UI thread, which this loop never ran.
        assertEquals(2, followers.adapter.getItemCount());
        // waitFor lets the UI thread run, and the second page brings the count to 4.
        TestEnv.waitFor(() -> followers.adapter.getItemCount() == 4);
    }

    // A later page with a user lacking full_name on both lists, and a failing first page in Persian
    // (whose wait shows from the start), close the wait dialog.
    @Test
    @Config(qualifiers = "h160dp")
    public void unreadableOrFailedPageClosesTheWait() throws Exception
    {
        TestEnv.signIn("sara", "sara123");
        // reza.m without full_name makes any page containing him unreadable.
        TestEnv.instagram.user("reza.m").remove("full_name");
        // Adds 1005 to sara's followings so that list also reaches a later page.
        TestEnv.instagram.user("sara").getJSONArray("following").put("1005");
        final Followers followers = Robolectric.buildActivity(Followers.class).setup().get();
        TestEnv.waitFor(() -> followers.adapter.getItemCount() == 2);
        followers.list_followers.scrollBy(0, 1000);
        // The later page fails; both the error toast and a closed wait dialog are required.
        TestEnv.waitFor(() -> "Error To Get List !".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(followers.wait.isShowing());
        // Cleared so the followings check cannot pass on the followers' toast.
        ShadowToast.reset();
        final Followings followings = Robolectric.buildActivity(Followings.class).setup().get();
        TestEnv.waitFor(() -> followings.adapter.getItemCount() == 2);
        followings.list_following.scrollBy(0, 1000);
        TestEnv.waitFor(() -> "Error To Get List !".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(followings.wait.isShowing());

        TestEnv.language("fa");
        // An expired session for sara, id 1002, makes the first page fail.
        Application.preferences.edit().putString("session_1002", "expired").commit();
        final Followers persian = Robolectric.buildActivity(Followers.class).setup().get();
        // In Persian only the closing of the wait, shown from the start, is checked.
        TestEnv.waitFor(() -> !persian.wait.isShowing());
    }
}

/*
 * Runs the Amar statistics screen under Robolectric against the fake Instagram in TestEnv, which
 * is started, set to English and signed in as sara before each test, and stopped after it. Each
 * test waits for the labels to load, then checks the counts and the user lists opened from them.
 * Fixture data is changed before the activity is built so the screen loads the changed lists.
 */
package ir.ixnotix.instasmartfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AmarTest
{
    @Before
    public void setUp() throws Exception
    {
        TestEnv.start();
        // English is needed so the waits and assertions can match the "Users", "Likes" and
        // "Comments" suffixes.
        TestEnv.language("en");
        // sara: followers demo, blocked_user, nika.private, reza.m (two pages); follows demo and
        // nika.private; posts with 2, 1 and 0 likes and 1, 0, 0 comments (two pages).
        TestEnv.signIn("sara", "sara123");
    }

    @After
    public void tearDown()
    {
        TestEnv.stop();
    }

    private static String text(Amar amar, int id)
    {
        return ((TextView) amar.findViewById(id)).getText().toString();
    }

    @Test
    public void statsCountNonFollowersAndSumsThenUnfollowReachesInstagram() throws Exception
    {
        final Amar amar = Robolectric.buildActivity(Amar.class).setup().get();
        // Waits until each label carries its unit, and only then asserts the numbers.
        TestEnv.waitFor(() -> text(amar, R.id.amar_likes_row).endsWith("Likes")
                && text(amar, R.id.amar_no_followback_me_row).endsWith("Users")
                && text(amar, R.id.amar_no_followback_he_row).endsWith("Users"));
        assertEquals("4", text(amar, R.id.amar_follower_row));
        assertEquals("2", text(amar, R.id.amar_following_row));
        // 2 counts the followers sara does not follow, blocked_user and reza.m; 0 because both
        // users she follows follow her back; likes are 2 + 1 + 0 = 3.
        assertEquals("2 Users", text(amar, R.id.amar_no_followback_me_row));
        assertEquals("0 Users", text(amar, R.id.amar_no_followback_he_row));
        assertEquals("3 Likes", text(amar, R.id.amar_likes_row));
        assertEquals("1 Comments", text(amar, R.id.amar_comments_row));

        amar.findViewById(R.id.amar_following_laye).performClick();
        // The following list holds demo and nika.private.
        TestEnv.waitFor(() -> amar.list_users.getChildCount() == 2);
        RecyclerView.ViewHolder row = amar.list_users.findViewHolderForAdapterPosition(0);
        assertEquals("demo", ((TextView) row.itemView.findViewById(R.id.friends_username)).getText().toString());
        View unfollow = row.itemView.findViewById(R.id.friends_unfollow);
        unfollow.performClick();
        TestEnv.waitFor(() -> "Account Is Unfollowed".equals(ShadowToast.getTextOfLatestToast()));
        // Checks the fake server's stored following list, not just the toast, to show the unfollow
        // request reached it.
        assertFalse(TestEnv.instagram.user("sara").getJSONArray("following").toString().contains("1001"));
    }

    // Without demo and nika.private as followers, each "not following back" list ends with a user
    // whose full name is empty; that last row shows the username.
    @Test
    public void lastNonFollowBackUserWithoutFullNameIsListed() throws Exception
    {
        JSONArray followers = TestEnv.instagram.user("sara").getJSONArray("followers");
        // Index 2 is removed before index 0 so the first removal does not shift the second: demo,
        // blocked_user, nika.private, reza.m becomes blocked_user, reza.m.
        followers.remove(2);
        followers.remove(0);
        TestEnv.instagram.user("reza.m").put("full_name", "");
        TestEnv.instagram.user("nika.private").put("full_name", "");
        final Amar amar = Robolectric.buildActivity(Amar.class).setup().get();
        // Both lists now hold two users: blocked_user and reza.m are followers sara does not
        // follow, and demo and nika.private no longer follow her.
        TestEnv.waitFor(() -> text(amar, R.id.amar_no_followback_he_row).equals("2 Users")
                && text(amar, R.id.amar_no_followback_me_row).equals("2 Users"));
        int[] layouts = {R.id.amar_no_followback_me_laye, R.id.amar_no_followback_he_laye};
        String[] last = {"reza.m", "nika.private"};
        for (int i = 0; i < 2; i++)
        {
            amar.findViewById(layouts[i]).performClick();
            TestEnv.waitFor(() -> amar.list_users.getChildCount() == 2);
            View row = amar.list_users.findViewHolderForAdapterPosition(1).itemView;
            // Row 1 is the user with the empty full name, so the second name field shows the
            // username.
            assertEquals(last[i], ((TextView) row.findViewById(R.id.friends_username_two)).getText().toString());
        }
    }

    // A follower page with a user lacking full_name, and then an expired session failing every first
    // page, still end both list loads: the stats count what was loaded.
    @Test
    public void unreadableOrFailedListPageStillEndsTheStats() throws Exception
    {
        TestEnv.instagram.user("reza.m").remove("full_name");
        final Amar amar = Robolectric.buildActivity(Amar.class).setup().get();
        TestEnv.waitFor(() -> text(amar, R.id.amar_no_followback_me_row).endsWith("Users")
                && text(amar, R.id.amar_no_followback_he_row).endsWith("Users"));
        // Only blocked_user is counted, since reza.m's entry has no full_name.
        assertEquals("1 Users", text(amar, R.id.amar_no_followback_me_row));
        assertEquals("0 Users", text(amar, R.id.amar_no_followback_he_row));

        // Stores an unusable session under this key so the next screen's first list pages fail.
        Application.preferences.edit().putString("session_1002", "expired").commit();
        final Amar expired = Robolectric.buildActivity(Amar.class).setup().get();
        TestEnv.waitFor(() -> text(expired, R.id.amar_no_followback_me_row).endsWith("Users")
                && text(expired, R.id.amar_no_followback_he_row).endsWith("Users"));
        // The hidden progress bar shows that loading ended despite the failed pages.
        assertEquals(View.GONE, expired.progressBar.getVisibility());
    }
}

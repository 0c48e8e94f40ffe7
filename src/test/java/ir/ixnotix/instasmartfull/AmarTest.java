package ir.ixnotix.instasmartfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
        TestEnv.waitFor(() -> text(amar, R.id.amar_likes_row).endsWith("Likes")
                && text(amar, R.id.amar_no_followback_me_row).endsWith("Users")
                && text(amar, R.id.amar_no_followback_he_row).endsWith("Users"));
        assertEquals("4", text(amar, R.id.amar_follower_row));
        assertEquals("2", text(amar, R.id.amar_following_row));
        assertEquals("2 Users", text(amar, R.id.amar_no_followback_me_row));
        assertEquals("0 Users", text(amar, R.id.amar_no_followback_he_row));
        assertEquals("3 Likes", text(amar, R.id.amar_likes_row));
        assertEquals("1 Comments", text(amar, R.id.amar_comments_row));

        amar.findViewById(R.id.amar_following_laye).performClick();
        TestEnv.waitFor(() -> amar.list_users.getChildCount() == 2);
        RecyclerView.ViewHolder row = amar.list_users.findViewHolderForAdapterPosition(0);
        assertEquals("demo", ((TextView) row.itemView.findViewById(R.id.friends_username)).getText().toString());
        View unfollow = row.itemView.findViewById(R.id.friends_unfollow);
        unfollow.performClick();
        TestEnv.waitFor(() -> "Account Is Unfollowed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TestEnv.instagram.user("sara").getJSONArray("following").toString().contains("1001"));
    }
}

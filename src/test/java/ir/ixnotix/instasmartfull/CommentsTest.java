/*
 * Drives the custom comments screen under Robolectric, from its input dialogs through to where its
 * data ends up. Categories and comments are added through the same text-input dialog, whose static
 * handle on CustomCommentsActivity lets each step wait for an entry to be accepted. A comment can
 * only be added once a category is shown in the spinner, so every test adds a category first. What
 * is saved is checked as the JSON under the "Comments" preference, as the ticked set in
 * MainActivity.COMMETS_SETED, and as the comment order the server receives.
 */
package ir.ixnotix.instasmartfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.TextView;

import ir.ixnotix.instasmartfull.Main.Frag_Main_Sefaresh_Frag3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest
{
    /**
     * Set by setUp; the first test reads the activity that MainActivity started from it.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception
    {
        main = OrdersTest.open();
        // PageEnabled is static and outlives a single test in the same process, so it is reset to
        // 0 each time to keep a value left by an earlier test from changing this one.
        CustomCommentsActivity.PageEnabled = 0;
    }

    @After
    public void tearDown()
    {
        TestEnv.stop();
    }

    /**
     * Types text into the dialog that the given button opens, then blocks until that dialog
     * closes. It returns only for text the screen accepts: a refused entry leaves the dialog open,
     * which is why the refused case calls OrdersTest.input directly.
     */
    private static void add(CustomCommentsActivity screen, int button, String text)
    {
        OrdersTest.input(screen.findViewById(button), text);
        TestEnv.waitFor(() -> !CustomCommentsActivity.alert_input_text.isShowing());
    }

    @Test
    public void freshInstallAddsACategoryAndACommentAndTheTickedCommentGoesWithTheOrder() throws Exception
    {
        // Chooses the post by link on the third order page, so the comment count field below
        // refers to that post.
        OrdersTest.pickByLink(Frag_Main_Sefaresh_Frag3.class, "https://www.instagram.com/p/SARA1/");
        OrdersTest.view(Frag_Main_Sefaresh_Frag3.class, R.id.alert_set_sefaresh_number_comments).performClick();
        // The screen is built from the intent MainActivity actually started, so it gets whatever
        // extras the order page put in it.
        CustomCommentsActivity screen = Robolectric.buildActivity(CustomCommentsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        add(screen, R.id.add_cate, "Friends");
        Spinner categories = screen.findViewById(R.id.tab_viewpager);
        // A comment is added to the category on show, so the spinner must hold "Friends" before
        // the comment is typed.
        TestEnv.waitFor(() -> categories.getCount() == 1);
        add(screen, R.id.alert_comments_add, "Nice shot");
        TestEnv.waitFor(() -> screen.findViewById(R.id.row_comments_check) != null);
        Thread.sleep(600); // the list ignores ticks in its first 500 ms
        screen.findViewById(R.id.row_comments_check).performClick();
        // Ticking one row must leave exactly one entry in the shared ticked list before "set"
        // returns it to the order page.
        TestEnv.waitFor(() -> MainActivity.COMMETS_SETED.length() == 1);
        screen.findViewById(R.id.alert_comments_set).performClick();

        assertEquals(OrdersTest.OK, OrdersTest.order(Frag_Main_Sefaresh_Frag3.class));
        // The order goes out with part "2" and the ticked text as a one-element JSON array.
        assertEquals("2 [\"Nice shot\"]", OrdersTest.lastOrder().getString("part") + " " + OrdersTest.lastOrder().getString("comments"));
        // Placing the order lowers the user's other coins on the server to 700; user 1001 is seen
        // with 800 on Home in CoreTest.
        assertEquals(700, TestEnv.app.user("1001").getInt("COIN_OTHER"));
    }

    @Test
    public void deletingTheShownCategoryKeepsTheOthers()
    {
        CustomCommentsActivity screen = Robolectric.buildActivity(CustomCommentsActivity.class).setup().get();
        add(screen, R.id.add_cate, "Friends");
        add(screen, R.id.add_cate, "Family");
        Spinner categories = screen.findViewById(R.id.tab_viewpager);
        TestEnv.waitFor(() -> categories.getCount() == 2);

        // With two categories the first, "Friends", is the one on show, so the delete removes it.
        screen.findViewById(R.id.alert_cate_delete).performClick();
        TestEnv.waitFor(() -> categories.getCount() == 1);
        assertEquals("Family", categories.getItemAtPosition(0));
        // The stored JSON holds only the remaining category, with its still-empty comment list.
        assertEquals("[{\"Name\":\"Family\",\"List\":[]}]", Application.preferences.getString("Comments", ""));
    }

    @Test
    public void commentWithAWordOfTheCleanListIsRefusedAndACleanOneSaved()
    {
        CustomCommentsActivity screen = Robolectric.buildActivity(CustomCommentsActivity.class).setup().get();
        add(screen, R.id.add_cate, "Friends");
        // Whole words in any case are refused; the dialog stays open and nothing is stored.
        OrdersTest.input(screen.findViewById(R.id.alert_comments_add), "nice SHIT, really");
        // The refusal comes back at once as a toast; no wait is needed.
        assertEquals("You may not use unauthorized words ", ShadowToast.getTextOfLatestToast());
        assertTrue(CustomCommentsActivity.alert_input_text.isShowing());
        // A listed word inside another word is not one.
        add(screen, R.id.alert_comments_add, "Sunset in Essex");
        // Only the accepted comment was stored, under the single category.
        assertEquals("[{\"Name\":\"Friends\",\"List\":[\"Sunset in Essex\"]}]", Application.preferences.getString("Comments", ""));
    }

    @Test
    public void commentPageIsRestoredAfterRotation()
    {
        // The controller is kept, not just the activity, so the screen can be recreated later.
        ActivityController<CustomCommentsActivity> screen = Robolectric.buildActivity(CustomCommentsActivity.class).setup();
        add(screen.get(), R.id.add_cate, "Friends");
        Spinner categories = screen.get().findViewById(R.id.tab_viewpager);
        TestEnv.waitFor(() -> categories.getCount() == 1);
        add(screen.get(), R.id.alert_comments_add, "Nice shot");
        // recreate() runs a configuration change; the new instance has to rebuild the list from
        // what was stored.
        screen.recreate();
        // Waits for the rebuilt list to bind a row before reading its text.
        TestEnv.waitFor(() -> screen.get().findViewById(R.id.row_comments_txt) != null);
        assertEquals("Nice shot", ((TextView) screen.get().findViewById(R.id.row_comments_txt)).getText().toString());
    }
}

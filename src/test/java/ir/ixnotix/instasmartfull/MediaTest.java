/*
 * Drives Home's media-download card end to end under Robolectric. Each test picks post or story,
 * enters a link or username in the input dialog and waits for TestEnv's Instagram server to
 * answer. It then checks the dialogs, the activity started, toasts and the files written under the
 * download folder. setUp signs in demo, grants storage permissions, builds MainActivity and clicks
 * the card, so each test begins from the card's chooser. ScanSize replaces
 * MediaScannerConnection.scanFile and records the length of the file it is handed, which the image
 * tests compare with the saved file.
 */
package ir.ixnotix.instasmartfull;

import static ir.ixnotix.instasmartfull.HomeJobsTest.tap;
import static ir.ixnotix.instasmartfull.HomeJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.async.AsyncServer;

import io.nivad.iab.Instagram.InstagramAPI;

import ir.ixnotix.instasmartfull.Main.Frag_Main_Home;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** Home's "Download Media" card: a post by its link and a user's stories, from the Instagram stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaTest.ScanSize.class)
public class MediaTest
{
    /** Keeps the size a file has when it is handed to the media scanner. */
    @Implements(MediaScannerConnection.class)
    public static class ScanSize
    {
        /**
         * Written by scanFile below and read by the image-saving tests right after their save
         * click; being static, the shadow's static method and the tests share it.
         */
        static long scanned;

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener callback)
        {
            // Only the first path is measured, and at the moment of the call, so it matches the
            // saved file only if writing had finished before the scan was requested.
            scanned = new File(paths[0]).length();
        }
    }

    MainActivity main;
    File folder;

    @Before
    public void setUp() throws Exception
    {
        TestEnv.start();
        TestEnv.language("en");
        TestEnv.signIn("demo", "demo123");
        // Granted before MainActivity is created, so the storage permissions are already held when
        // any download path runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Saved posts land directly in this folder, stories in its Story subfolder.
        folder = new File(Application.getDownloadDirectory(), "InstaSmartFull");
        main.findViewById(R.id.home_dl_media).performClick();
    }

    @After
    public void tearDown()
    {
        TestEnv.stop();
    }

    /**
     * Takes the next intent MainActivity started off the shadow's queue; it returns null when none
     * is queued, which the private-user test asserts.
     */
    Intent next()
    {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void postLinkOpensMediaDialogAndImageSaveWritesFile()
    {
        tap(R.id.alert_dl_media_post);
        // The link carries a query after the trailing slash; the lookup must still resolve it to
        // SARA1.
        type(R.id.alert_input_text_text, "https://www.instagram.com/p/SARA1/?utm_medium=copy_link");
        tap(R.id.alert_show_text_ok);
        // The detail view exists only once the lookup has answered, so the poll checks the latest
        // dialog for it.
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_detail_media_text) != null);
        assertEquals("Sunset at the sea", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_detail_media_text)).getText().toString());
        tap(R.id.alert_detail_media_copy);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Sunset at the sea", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tap(R.id.alert_detail_media_dl);
        // Robolectric does not launch started activities, so FullScreenImage is built by hand from
        // the intent the download tap queued.
        final FullScreenImage image = Robolectric.buildActivity(FullScreenImage.class, next()).setup().get();
        // The image loads asynchronously; save is clicked only once the drawable is set.
        TestEnv.waitFor(() -> ((ImageView) image.findViewById(R.id.full_image)).getDrawable() != null);
        image.findViewById(R.id.fullscreenimage_save).performClick();
        File saved = new File(folder, "sara_post1.png");
        assertTrue(saved.length() > 0);
        // Equal lengths show the file was complete when it was handed to the scanner.
        assertEquals(saved.length(), ScanSize.scanned);
    }

    @Test
    public void storyListShowsStoriesAndVideoDownloads()
    {
        tap(R.id.alert_dl_media_story);
        type(R.id.alert_input_text_text, "sara");
        tap(R.id.alert_show_text_ok);
        // peek leaves the intent queued, so next() on the following line still returns it.
        TestEnv.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Story story = Robolectric.buildActivity(Story.class, next()).setup().get();
        final RecyclerView list = story.findViewById(R.id.list_story);
        // sara has two stories; the one at position 1 is a video, saved as an mp4.
        assertEquals(2, list.getAdapter().getItemCount());

        // Scrolling and then idling the main looper lays out the second row, so its view holder
        // exists for the lookup below.
        list.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        View save = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fullscreenimage_save);
        save.performClick();
        tap("Cancel"); // a cancelled download lets go of its wake lock
        TestEnv.waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        // This second click is not cancelled; success means the mp4 has bytes and the latest
        // dialog, the download's progress, is no longer showing.
        save.performClick();
        final File video = new File(folder, "Story/sara_story2.mp4");
        TestEnv.waitFor(() -> video.length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void storyImageSaveWritesTheImage()
    {
        tap(R.id.alert_dl_media_story);
        type(R.id.alert_input_text_text, "sara");
        tap(R.id.alert_show_text_ok);
        TestEnv.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Story story = Robolectric.buildActivity(Story.class, next()).setup().get();
        // Row 0 is sara's first story, an image.
        final View row = ((RecyclerView) story.findViewById(R.id.list_story)).findViewHolderForAdapterPosition(0).itemView;
        TestEnv.waitFor(() ->
        {
            // Each poll advances main-looper time by 200 ms, so the delayed image delivery gets to
            // run; without it the drawable would never be set.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ((ImageView) row.findViewById(R.id.row_story_img)).getDrawable() != null;
        });
        row.findViewById(R.id.fullscreenimage_save).performClick();
        // No wait is needed here: the toast and the file are checked straight after the click.
        assertEquals("Full HD image was saved", HomeJobsTest.toast());
        assertTrue(new File(folder, "Story/sara_story1.png").length() > 0);
        assertEquals(new File(folder, "Story/sara_story1.png").length(), ScanSize.scanned);
    }

    @Test
    public void privateUsersStoriesShowThePrivateMessageToANonFollower() throws Exception
    {
        TestEnv.signIn("reza.m", "reza123"); // follows sara and demo, not nika.private
        tap(R.id.alert_dl_media_story);
        type(R.id.alert_input_text_text, "nika.private");
        tap(R.id.alert_show_text_ok);
        // The private message is the only outcome expected; the wait dialog must be closed and no
        // Story activity queued.
        TestEnv.waitFor(() -> HomeJobsTest.toast().equals("Page Is Private !"));
        assertFalse(Frag_Main_Home.wait.isShowing());
        assertNull(next());
    }

    @Test
    public void postLookupWithInstagramDownSaysNoSuchPostAndClosesItsWait()
    {
        // With TestEnv's Instagram server stopped, the lookup fails, and the app reports it as a
        // missing post.
        TestEnv.instagram.stop();
        searchPost("https://www.instagram.com/p/SARA1/");
        TestEnv.waitFor(() -> HomeJobsTest.toast().equals("There is no such post !"));
        assertNull(dialogView(R.id.alert_input_text_text)); // the latest dialog is the lookup's wait
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Chooses post on the card's chooser, enters the link and confirms; the lookup then runs
     * asynchronously.
     */
    void searchPost(String link)
    {
        tap(R.id.alert_dl_media_post);
        type(R.id.alert_input_text_text, link);
        tap(R.id.alert_show_text_ok);
    }

    /**
     * Looks id up in whichever dialog was shown last; a null result is what the polling waits
     * treat as not yet ready.
     */
    View dialogView(int id)
    {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void videoPostDownloadsIntoTheFolder()
    {
        searchPost("https://www.instagram.com/p/SARA2/");
        TestEnv.waitFor(() -> dialogView(R.id.alert_detail_media_dl) != null);
        // SARA2 is a video post, so the detail dialog shows its video marker.
        assertEquals(View.VISIBLE, dialogView(R.id.alert_detail_media_is_video).getVisibility());
        tap(R.id.alert_detail_media_dl);
        final File video = new File(folder, "sara_post2.mp4");
        // Unlike the image post, a video post downloads straight into the folder, with no
        // FullScreenImage step.
        TestEnv.waitFor(() -> HomeJobsTest.toast().equals("Media download successfully in folder : " + folder.getAbsolutePath()));
        assertTrue(video.length() > 0);
    }

    @Test
    public void postLinkWithTheQueryRightAfterTheCodeFindsThePost()
    {
        // Here the query follows the code with no slash in between; the lookup must still resolve
        // SARA1.
        searchPost("https://www.instagram.com/p/SARA1?utm_medium=copy_link");
        TestEnv.waitFor(() -> dialogView(R.id.alert_detail_media_text) != null);
        assertEquals("Sunset at the sea", ((TextView) dialogView(R.id.alert_detail_media_text)).getText().toString());
    }

    @Test
    public void cancelledVideoDownloadIsNeitherReportedNorKept()
    {
        searchPost("https://www.instagram.com/p/SARA2/");
        TestEnv.waitFor(() -> dialogView(R.id.alert_detail_media_dl) != null);
        // Kept so the second download can be clicked in the same detail dialog after the cancel
        // dialog has become the latest.
        Dialog media = ShadowDialog.getLatestDialog();
        final CountDownLatch held = new CountDownLatch(1);
        // Holds the downloader's thread, so Cancel comes before the download gets anywhere.
        AsyncServer.getDefault().post(() ->
        {
            try
            {
                held.await();
            }
            catch (InterruptedException e)
            {
                // Turns an interrupt into a test failure rather than releasing the held thread
                // silently.
                throw new AssertionError(e);
            }
        });
        tap(R.id.alert_detail_media_dl);
        tap("Cancel");
        // Released only after Cancel, so the download starts already cancelled.
        held.countDown();
        // Checked straight after release: the cancelled download must not have created the file.
        assertFalse(new File(folder, "sara_post2.mp4").exists());
        // A second download, not cancelled, is the only one that reports.
        media.findViewById(R.id.alert_detail_media_dl).performClick();
        TestEnv.waitFor(() -> HomeJobsTest.toast().startsWith("Media download successfully"));
        // Exactly one toast in the whole test proves the cancelled download reported nothing.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void carouselAsksForSlideAndShowsThatSlide() throws Exception
    {
        searchPost("https://www.instagram.com/p/SARA3/");
        // SARA3 is a carousel: the app first asks which slide to show, in a dialog whose button
        // reads Continue.
        TestEnv.waitFor(() -> dialogView(R.id.vip_ok_title) != null && ((TextView) dialogView(R.id.vip_ok_title)).getText().toString().equals("Continue"));
        // Slide 2 is expected to show the image sara_post3b.
        type(R.id.alert_input_text_text, "2");
        tap(R.id.alert_show_text_ok);
        // Picasso hands decoded images to the main thread in batches after 200 ms of looper time.
        TestEnv.waitFor(() ->
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return dialogView(R.id.alert_detail_media_img) != null && ((ImageView) dialogView(R.id.alert_detail_media_img)).getDrawable() != null;
        });
        // The top-left pixel of the shown bitmap is compared with the same pixel of the second
        // slide's file, proving that the chosen slide, not the first, is displayed.
        int shown = ((BitmapDrawable) ((ImageView) dialogView(R.id.alert_detail_media_img)).getDrawable()).getBitmap().getPixel(0, 0);
        // Fetched straight from the server, so the expected pixel comes from the very file the app
        // loaded.
        try (InputStream in = new URL(InstagramAPI.baseUrl + "img/sara_post3b.png").openStream())
        {
            assertEquals(BitmapFactory.decodeStream(in).getPixel(0, 0), shown);
        }
    }
}

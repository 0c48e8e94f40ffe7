package ir.ixnotix.instasmartfull;

import static ir.ixnotix.instasmartfull.HomeJobsTest.tap;
import static ir.ixnotix.instasmartfull.HomeJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Home's "Download Media" card: a post by its link and a user's stories, from the Instagram stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest
{
    MainActivity main;
    File folder;

    @Before
    public void setUp() throws Exception
    {
        TestEnv.start();
        TestEnv.language("en");
        TestEnv.signIn("demo", "demo123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        folder = new File(Application.getDownloadDirectory(), "InstaSmartFull");
        main.findViewById(R.id.home_dl_media).performClick();
    }

    @After
    public void tearDown()
    {
        TestEnv.stop();
    }

    Intent next()
    {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void postLinkOpensMediaDialogAndImageSaveWritesFile()
    {
        tap(R.id.alert_dl_media_post);
        type(R.id.alert_input_text_text, "https://www.instagram.com/p/SARA1/?utm_medium=copy_link");
        tap(R.id.alert_show_text_ok);
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_detail_media_text) != null);
        assertEquals("Sunset at the sea", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_detail_media_text)).getText().toString());
        tap(R.id.alert_detail_media_copy);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Sunset at the sea", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tap(R.id.alert_detail_media_dl);
        final FullScreenImage image = Robolectric.buildActivity(FullScreenImage.class, next()).setup().get();
        TestEnv.waitFor(() -> ((ImageView) image.findViewById(R.id.full_image)).getDrawable() != null);
        image.findViewById(R.id.fullscreenimage_save).performClick();
        File saved = new File(folder, "sara_post1.png");
        assertTrue(saved.length() > 0);
    }

    @Test
    public void storyListShowsStoriesAndVideoDownloads()
    {
        tap(R.id.alert_dl_media_story);
        type(R.id.alert_input_text_text, "sara");
        tap(R.id.alert_show_text_ok);
        TestEnv.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Story story = Robolectric.buildActivity(Story.class, next()).setup().get();
        final RecyclerView list = story.findViewById(R.id.list_story);
        assertEquals(2, list.getAdapter().getItemCount());

        list.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fullscreenimage_save).performClick();
        final File video = new File(folder, "Story/sara_story2.mp4");
        TestEnv.waitFor(() -> video.length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
    }
}

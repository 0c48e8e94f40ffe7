/*
 * Starts the About screen under Robolectric and checks its version label and the support contact
 * built from Application.BrandName.
 */
package ir.ixnotix.instasmartfull;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest
{
    @Test
    public void aboutScreenShowsVersionAndSupportContact()
    {
        About about = Robolectric.buildActivity(About.class).setup().get();
        // Compares against a fixed version string, which must change along with the version the
        // screen shows.
        assertEquals("Version: 4.3.4", ((TextView) about.findViewById(R.id.version_namee2)).getText().toString());
        assertEquals("Telegram: @" + Application.BrandName,
                ((TextView) about.findViewById(R.id.about_telegram)).getText().toString());
    }
}

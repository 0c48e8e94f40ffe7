package media;

import android.media.MediaScannerConnection;

import ir.ixnotix.instasmartfull.Application;

import java.io.File;

/**
 * Asks the media scanner to index a saved file so it shows up in the gallery.
 */
public class MediaScanHelper
{
    public static void scanFile(File file)
    {
        // Only the path is passed, with no MIME type and no completion callback. The scan finishes
        // asynchronously.
        MediaScannerConnection.scanFile(Application.context, new String[]{file.getAbsolutePath()}, null, null);
    }
}

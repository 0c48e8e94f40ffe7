// Stand-in for the PRDownloader-style download library: why a download failed.
package downloader;

public class DownloadError
{
    private final Exception cause;

    DownloadError(Exception cause)
    {
        this.cause = cause;
    }

    @Override
    public String toString()
    {
        return "DownloadError: " + cause;
    }
}

// Stand-in for the PRDownloader-style download library: result callback of one download.
package downloader;

public interface DownloadListener
{
    void onDownloadComplete();

    void onError(DownloadError error);
}

// Stand-in for the PRDownloader-style download library (download(url, dir, name).build().start(listener),
// cancel(id)). It hands the work to AndroidAsync's file download; listener calls arrive on
// AndroidAsync's thread, not the UI thread.
package downloader;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unlike PRDownloader, requests here take no headers, timeouts, tag or priority, and there is no
 * pause or resume and no progress, start, pause or cancel listener, so start only ever reports
 * completion or an error. A folder that cannot be made is reported to onError at once on the
 * caller's thread, before start returns its id.
 */
public class Downloader
{
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static final Map<Integer, Running> running = new ConcurrentHashMap<>();

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName)
    {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    // Stops the download with this id; its listener is not called afterwards.
    public static void cancel(int id)
    {
        Running task = running.remove(id);
        if (task != null)
        {
            task.cancelled = true;
            Future<File> future = task.future;
            if (future != null)
            {
                future.cancel();
            }
        }
    }

    private static class Running
    {
        volatile Future<File> future;
        volatile boolean cancelled;
    }

    public static class DownloadRequestBuilder
    {
        private final DownloadRequest request;

        DownloadRequestBuilder(String url, String dirPath, String fileName)
        {
            request = new DownloadRequest(url, dirPath, fileName);
        }

        public DownloadRequest build()
        {
            return request;
        }
    }

    public static class DownloadRequest
    {
        private final String url;
        private final String dirPath;
        private final String fileName;

        DownloadRequest(String url, String dirPath, String fileName)
        {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        // Starts the download and returns its id for cancel(int).
        public int start(final DownloadListener listener)
        {
            final int id = nextId.getAndIncrement();
            final Running task = new Running();
            running.put(id, task);
            final File target = new File(dirPath, fileName);
            File dir = target.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs())
            {
                running.remove(id);
                listener.onError(new DownloadError(new IOException("Cannot create " + dir)));
                return id;
            }
            task.future = AsyncHttpClient.getDefaultInstance().executeFile(new AsyncHttpGet(url), target.getAbsolutePath(), new AsyncHttpClient.FileCallback()
            {
                @Override
                public void onCompleted(Exception e, AsyncHttpResponse response, File result)
                {
                    if (running.remove(id) == null || task.cancelled)
                    {
                        return;
                    }
                    if (e != null)
                    {
                        listener.onError(new DownloadError(e));
                    }
                    else if (response != null && (response.code() < 200 || response.code() >= 300))
                    {
                        target.delete();
                        listener.onError(new DownloadError(new IOException("HTTP " + response.code())));
                    }
                    else
                    {
                        listener.onDownloadComplete();
                    }
                }
            });
            if (task.cancelled)
            {
                task.future.cancel();
            }
            return id;
        }
    }
}

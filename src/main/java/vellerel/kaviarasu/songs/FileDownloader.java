package vellerel.kaviarasu.songs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, one request at a time on a background thread. The file
 * is written to TO_PATH + ".part" and renamed when complete, so TO_PATH never holds part of a
 * download. Broadcasts DOWNLOADING when the data starts, then DOWNLOADED (with AUTOPLAY),
 * CANCELLED or ERROR (with ERROR_MESSAGE), each with FROM_URI and TO_PATH. The CANCEL action stops
 * a queued or running download of FROM_URI.
 */
public class FileDownloader extends Service {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Each queued or running download's URI, mapped to whether it was cancelled. */
    private final Map<String, Boolean> cancelled = new ConcurrentHashMap<String, Boolean>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if ("vellerel.kaviarasu.songs.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            String uri = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FROM_URI");
            if (uri != null) {
                // Only a download that is queued or running is marked.
                this.cancelled.replace(uri, Boolean.TRUE);
            }
        } else {
            String uri = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FROM_URI");
            if (uri != null) {
                this.cancelled.put(uri, Boolean.FALSE);
            }
        }
        // Every request, a cancel too, ends with stopSelf(startId) in turn on the one thread, so the
        // service stops once the last of them is done.
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!"vellerel.kaviarasu.songs.FileDownloader.action.CANCEL".equals(intent.getAction())) {
                    download(intent);
                }
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        this.executor.shutdown();
    }

    private boolean isCancelled(String uri) {
        return Boolean.TRUE.equals(this.cancelled.get(uri));
    }

    private void download(Intent intent) {
        String fromUri = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FROM_URI");
        String toPath = intent.getStringExtra("vellerel.kaviarasu.songs.extra.TO_PATH");
        String accept = intent.getStringExtra("vellerel.kaviarasu.songs.extra.ACCEPT_HEADER");
        boolean autoplay = intent.getBooleanExtra("vellerel.kaviarasu.songs.extra.AUTOPLAY", false);
        boolean overwrite = intent.getBooleanExtra("vellerel.kaviarasu.songs.extra.OVERWRITE", false);
        ArrayList<String> unacceptable = intent.getStringArrayListExtra(
                "vellerel.kaviarasu.songs.extra.UNACCEPTABLE_MIME_TYPES");
        if (fromUri == null || toPath == null || toPath.length() == 0) {
            broadcastError(fromUri, toPath, "Nothing to download");
            return;
        }
        File target = new File(toPath);
        File part = new File(toPath + ".part");
        HttpURLConnection connection = null;
        try {
            if (isCancelled(fromUri)) {
                broadcast("vellerel.kaviarasu.songs.FileDownloader.broadcast.CANCELLED", fromUri, toPath);
                return;
            }
            // Without OVERWRITE an existing file is kept as the download's result.
            if (!overwrite && target.exists()) {
                broadcastDownloaded(fromUri, toPath, autoplay);
                return;
            }
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                broadcastError(fromUri, toPath, "HTTP " + code + " " + connection.getResponseMessage());
                return;
            }
            String contentType = connection.getContentType();
            if (contentType != null && unacceptable != null) {
                // Parameters such as ";charset=" are not part of the type.
                String mimeType = contentType.split(";")[0].trim();
                for (String refused : unacceptable) {
                    if (mimeType.equalsIgnoreCase(refused)) {
                        broadcastError(fromUri, toPath, "Unacceptable content type: " + mimeType);
                        return;
                    }
                }
            }
            broadcast("vellerel.kaviarasu.songs.FileDownloader.broadcast.DOWNLOADING", fromUri, toPath);
            boolean complete = copy(connection.getInputStream(), part, fromUri);
            if (!complete) {
                part.delete();
                broadcast("vellerel.kaviarasu.songs.FileDownloader.broadcast.CANCELLED", fromUri, toPath);
            } else if (part.renameTo(target)) {
                broadcastDownloaded(fromUri, toPath, autoplay);
            } else {
                part.delete();
                broadcastError(fromUri, toPath, "Unable to write " + toPath);
            }
        } catch (IOException | RuntimeException e) {
            // A bad URI, a URI that is not http(s), or a failed connection or write.
            part.delete();
            broadcastError(fromUri, toPath, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            this.cancelled.remove(fromUri);
        }
    }

    /** Copies the stream to the file. Returns false if the download was cancelled on the way. */
    private boolean copy(InputStream in, File file, String uri) throws IOException {
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    if (isCancelled(uri)) {
                        return false;
                    }
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return true;
    }

    private Intent result(String action, String fromUri, String toPath) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("vellerel.kaviarasu.songs.extra.FROM_URI", fromUri);
        intent.putExtra("vellerel.kaviarasu.songs.extra.TO_PATH", toPath);
        return intent;
    }

    private void broadcast(String action, String fromUri, String toPath) {
        sendBroadcast(result(action, fromUri, toPath));
    }

    private void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent intent = result("vellerel.kaviarasu.songs.FileDownloader.broadcast.DOWNLOADED", fromUri, toPath);
        intent.putExtra("vellerel.kaviarasu.songs.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    private void broadcastError(String fromUri, String toPath, String message) {
        Intent intent = result("vellerel.kaviarasu.songs.FileDownloader.broadcast.ERROR", fromUri, toPath);
        intent.putExtra("vellerel.kaviarasu.songs.extra.ERROR_MESSAGE", message);
        sendBroadcast(intent);
    }
}

package vellerel.kaviarasu.songs;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asynchronous task that reads a live stream's status from its server's {@code /7.html} page,
 * whose body is {@code current listeners,status,peak,max,unique listeners,bitrate,song title},
 * and notifies a {@link TrackListener}. On failure the listener gets onError and then an empty
 * status, so the caller can still go on.
 */
final class StreamInfoTask
        extends AsyncTask
        implements MetadataCallback {

    /** The status line is no status line. */
    static final int ERROR_NOT_STATUS = -1;
    /** The server could not be reached or the connection broke. */
    private static final int ERROR_CONNECTION = -2;
    /** The server answered with a code other than 200. */
    static final int ERROR_REFUSED = -3;

    private static final int TIMEOUT_MS = 5000;

    /** Listener that receives the status; null once cancelled. */
    private TrackListener listener;

    /** The stream URI as passed to execute, handed back with onError. */
    private String streamUri;

    StreamInfoTask(TrackListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the AsyncTask background thread; params holds the stream's URI.
     *
     * @return the parsed {@link StreamStatus}, or an Integer error code
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        streamUri = (String) params[0];
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(streamUri);
            // A port of -1 makes the URL use the default port of the stream's protocol.
            URL statusPage = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(),
                    "/7.html");
            connection = (HttpURLConnection) statusPage.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // SHOUTcast servers only send the status page to browsers; anything else gets the
            // stream itself.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return ERROR_REFUSED;
            }
            return parse(TextReader.read(connection.getInputStream()));
        } catch (IOException e) {
            e.printStackTrace();
            return ERROR_CONNECTION;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * @return the status in body (tags stripped), or {@link #ERROR_NOT_STATUS}
     */
    private static Object parse(String body) {
        // The title is last and may itself hold commas, so the line is split into 7 fields at most.
        String[] fields = body.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (fields.length != 7) {
            return ERROR_NOT_STATUS;
        }
        try {
            return new StreamStatus(
                    Integer.parseInt(fields[0].trim()),
                    Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()),
                    Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()),
                    Integer.parseInt(fields[5].trim()),
                    fields[6]);
        } catch (NumberFormatException e) {
            return ERROR_NOT_STATUS;
        }
    }

    @Override
    protected final void onCancelled() {
        // A cancelled task no longer holds the listener.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the UI thread. Delivery is skipped if the task was cancelled or has no listener.
        if (this.isCancelled() || this.listener == null) {
            return;
        }
        if (result instanceof StreamStatus) {
            this.listener.onLoaded((StreamStatus) result);
        } else {
            this.listener.onError(streamUri, (Integer) result);
            this.listener.onLoaded(StreamStatus.empty());
        }
    }
}

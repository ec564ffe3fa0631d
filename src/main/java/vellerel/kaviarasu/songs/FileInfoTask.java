package vellerel.kaviarasu.songs;

import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * Asynchronous task that reads the metadata of a local audio file, given its path, and notifies
 * a {@link InfoCallback} with the extracted {@link TrackInfo}.
 */
final class FileInfoTask
        extends AsyncTask
        implements MetadataCallback {

    /** Listener that receives the extracted track information; null once cancelled. */
    private InfoCallback listener;

    FileInfoTask(InfoCallback listener) {
        this.listener = listener;
    }

    /**
     * Runs on the AsyncTask background thread; params holds the file's path.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        File file = new File((String) params[0]);
        AssetFileDescriptor descriptor;
        try {
            descriptor = new AssetFileDescriptor(
                    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                    0, file.length());
        } catch (IOException e) {
            // A missing or unreadable file gives an empty TrackInfo.
            e.printStackTrace();
            return TrackInfo.empty();
        }
        try {
            return MetadataTask.extractMetadata(descriptor);
        } finally {
            try {
                descriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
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
        if (!this.isCancelled() && this.listener != null) {
            this.listener.onTrackInfoLoaded((TrackInfo) result);
        }
    }
}

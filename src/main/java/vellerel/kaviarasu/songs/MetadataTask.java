package vellerel.kaviarasu.songs;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Asynchronous task that extracts media metadata from an audio file
 * and notifies a {@link InfoCallback} with the extracted {@link TrackInfo}.
 */
public final class MetadataTask
        extends AsyncTask
        implements MetadataCallback {

    /** Listener that receives the extracted track information. */
    private InfoCallback listener;

    /**
     * If listener is null, the extracted TrackInfo is discarded.
     */
    public MetadataTask(InfoCallback listener) {
        // Store the listener that will receive the extracted TrackInfo.
        this.listener = listener;
    }

    /**
     * Extracts metadata from the supplied asset file descriptor.
     *
     * @param params array containing a single {@link AssetFileDescriptor}
     * @return a {@link TrackInfo} object; an empty TrackInfo if any error occurs
     */
    static TrackInfo extractMetadata(AssetFileDescriptor... params) {
        // Initialize the retriever that will read the audio metadata.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        // Validate that the first parameter is present.
        if (params[0] != null) {
            // Only the first descriptor is read, and params must not be empty. A null first
            // element gives an empty TrackInfo. The retriever is released in every case, including
            // after build returns and after a caught exception.
            try {
                AssetFileDescriptor descriptor = params[0];
                FileDescriptor fd = descriptor.getFileDescriptor();
                long startOffset = descriptor.getStartOffset();
                long pathLength = descriptor.getLength();
                // The offset and length limit reading to this asset's part of the file, which
                // matters when the descriptor points into a larger file.
                retriever.setDataSource(fd, startOffset, pathLength);

                // Build and return the TrackInfo from extracted metadata.
                TrackMetadataBuilder builder = new TrackMetadataBuilder();
                // A field missing from the file comes back null and is passed to the builder as
                // null.
                String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                builder.title(title);

                // Artist, falling back to the album artist
                String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                        ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                        : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                // The artist falls back to the second key only when the first key yields null.
                builder.artist(artist);

                String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                builder.album(album);

                String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                builder.year(year);

                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                builder.duration(duration);

                String genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                builder.genre(genre);

                return builder.build();
            } catch (IllegalArgumentException e) {
                // Log the illegal argument and continue to return an empty TrackInfo.
                e.printStackTrace();
            } catch (RuntimeException e) {
                // Log any runtime exception thrown by MediaMetadataRetriever.
                e.printStackTrace();
            } finally {
                // Release the retriever to free native resources; since API 29 release() may
                // throw IOException.
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Fallback: return an empty TrackInfo.
        return TrackInfo.empty();
    }

    /**
     * Runs on the AsyncTask background thread.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        return extractMetadata((AssetFileDescriptor[]) params);
    }
    
    @Override
    protected final void onCancelled() {
        // Clearing the listener releases it, so a cancelled task no longer holds a reference to
        // it.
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

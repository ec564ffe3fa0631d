/*
 * Background pass that reconciles the cache state of each playlist track with storage and with the
 * playback service. It then refreshes the list adapter on the UI thread if anything changed. audio
 * must be assigned before the task runs. If the playlist or cacheService is null, the pass writes
 * nothing and returns false. Without an audioService, the pass only resets download flags whose
 * files can no longer be reached. With an audioService, it also starts queued downloads, stops
 * stale playing states and marks the current track.
 */
package vellerel.kaviarasu.songs;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask {
    Audio127924 audio;

    CacheStatusTask() {
    }

    protected final Object doInBackground(Object... params) {
        boolean changed = false;
        if (this.audio.playlist != null && this.audio.cacheService != null) {
            String state = Environment.getExternalStorageState();
            // A read-only mount still counts as available, because the check only needs the file
            // to be reachable.
            boolean storageAvailable = Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
            boolean connected = ConnectivityCheck.isConnected();
            if (this.audio.audioService != null) {
                // When the activity's playlist differs from the service's playlist, currentItem is
                // an empty item. The itemFound checks below then keep any track from being treated
                // as current.
                boolean itemFound = this.audio.playlist.matches(this.audio.audioService.getPlaylist());
                AudioItem currentItem = itemFound ? this.audio.audioService.getCurrentTrack() : AudioItem.empty();
                int count = this.audio.playlist.size();
                // changed becomes true on every write, even if the value is the same. For example,
                // while a track plays it is set to PLAYING on each pass, so the adapter refreshes
                // on every run.
                changed = false;
                // Cancellation is checked before each track, so a cancelled pass stops partway
                // through the list; any writes already made stay in place.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = this.audio.playlist.getTrack(i);
                    if (audioItem != null) {
                        String key = audioItem.getUri();
                        boolean currentItemKey = audioItem.isSameAs(currentItem);
                        if (this.audio.cacheService.isCached(key)) {
                            CacheItem audioCacheItem = this.audio.cacheService.getItem(key);
                            // a downloaded entry whose file can no longer be reached is reset
                            if (audioCacheItem.isDownloaded() && !(storageAvailable && this.audio.isCached(key))) {
                                this.audio.cacheService.setFlag(key, false);
                                changed = true;
                            }
                            CacheState cacheState = audioCacheItem.getState();
                            // A queued entry is downloaded only while connected and only if the
                            // track is cacheable and not from a local source; otherwise it stays
                            // queued.
                            if (connected && cacheState == CacheState.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.getSourceType().isLocal()) {
                                    this.audio.cacheService.download(audioItem.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!itemFound || !currentItemKey)) {
                                this.audio.cacheService.setState(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current track's state is written even when it has no cache entry.
                        // Playing and streaming gives STREAMING, playing from a file gives
                        // PLAYING, and paused gives PAUSED. A stopped current track is left
                        // unchanged.
                        if (itemFound && currentItemKey) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.cacheService.setState(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.audio.cacheService.setState(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.cacheService.setState(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                int count = this.audio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem2 = this.audio.playlist.getTrack(i);
                    if (audioItem2 != null) {
                        String key2 = audioItem2.getUri();
                        // This is the same flag reset as in the branch above, applied when no
                        // playback service is bound.
                        if (this.audio.cacheService.isCached(key2) && this.audio.cacheService.getItem(key2).isDownloaded()
                                && !(storageAvailable && this.audio.isCached(key2))) {
                            this.audio.cacheService.setFlag(key2, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        // The result is autoboxed to a Boolean, which onPostExecute casts back.
        return changed;
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object obj) {
        // The list is redrawn only when the pass finished without cancellation and reported at
        // least one change.
        if (!isCancelled() && (Boolean) obj) {
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

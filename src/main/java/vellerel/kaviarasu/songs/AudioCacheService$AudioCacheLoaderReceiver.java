package vellerel.kaviarasu.songs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles results from AudioCacheLoader. Results for any file other than the one being loaded are
 * dropped, so a late result cannot replace the current cache.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("vellerel.kaviarasu.songs.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String path = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FILENAME");
            if (path != null && path.equals(this.service.loadingFileName)) {
                this.service.cacheFileName = path;
                // The loaded map replaces the cache object entirely.
                this.service.cache = (AudioCacheMap) intent.getParcelableExtra("vellerel.kaviarasu.songs.extra.AUDIO_CACHE");
                if (path.equals(this.service.pendingFileName)) {
                    this.service.pendingFileName = "";
                }
                // The new map is a different object from the one that got a listener in onCreate,
                // so a listener must be attached again.
                this.service.cache.addListener(new CacheLoaderStateListener(this));
                this.service.broadcastLoaded(path);
                this.service.loading = false;
                this.service.loadingFileName = "";
            }
        } else if ("vellerel.kaviarasu.songs.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            // On cancel or error, cacheFileName and the current cache are kept unchanged.
            String path = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FILENAME");
            if (path != null) {
                if (path.equals(this.service.loadingFileName)) {
                    this.service.broadcastCancelled(path);
                    this.service.loading = false;
                    this.service.loadingFileName = "";
                }
            }
        } else if ("vellerel.kaviarasu.songs.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String path = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FILENAME");
            if (path != null) {
                if (path.equals(this.service.loadingFileName)) {
                    this.service.broadcastErrorNoFile();
                    this.service.loading = false;
                    this.service.loadingFileName = "";
                }
            }
        }
    }
}

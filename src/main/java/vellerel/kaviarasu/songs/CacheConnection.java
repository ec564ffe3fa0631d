package vellerel.kaviarasu.songs;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * CacheConnection listens to the AudioCacheService connection.
 * It handles the lifecycle of the cache service and loads the cache file.
 */
final class CacheConnection implements ServiceConnection {

    /** Reference to the owning Audio127924 instance. */
    final Audio127924 owner;

    CacheConnection(Audio127924 audioActivity) {
        this.owner = audioActivity;
    }

    /**
     * Called when the AudioCacheService has bound to the client.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Obtain the binder from the service and cast it to AudioCacheService.
        ServiceBinder binder = (ServiceBinder) service;
        // The cast assumes the cache service's binder is a ServiceBinder that wraps an
        // AudioCacheService.
        AudioCacheService cacheService = (AudioCacheService) binder.getService();

        // Store a reference in the owner activity.
        this.owner.cacheService = cacheService;
        this.owner.cacheReady = true;

        // The cache file is loaded again on every connect, after cacheReady has been set.
        this.owner.cacheService.loadCache("Audio127924_cache.dat");

        // Brings the list's cache states into line with what is cached.
        CacheStatusTask task = new CacheStatusTask();
        task.audio = this.owner;
        this.owner.cacheStatusTask = task;
        task.execute();
    }

    /**
     * Called when the AudioCacheService has disconnected.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Mark cache service as unavailable.
        this.owner.cacheReady = false;

        // Only cacheReady is cleared, so cacheService keeps the old reference after a disconnect.
    }
}

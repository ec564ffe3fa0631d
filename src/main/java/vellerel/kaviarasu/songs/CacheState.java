package vellerel.kaviarasu.songs;

/**
 * The state of one cache entry: its download progress, or what the player is doing with it. Sent
 * by name in the cache service's STATUS_CHANGE broadcast.
 */
public enum CacheState {
    NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, STOPPED, PAUSED
}

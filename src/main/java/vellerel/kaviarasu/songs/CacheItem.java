package vellerel.kaviarasu.songs;

/**
 * One entry of an AudioCacheMap: its state, whether its file has been downloaded, the file's name
 * inside the cache folder, and the saved playback position.
 */
public final class CacheItem {
    CacheState state = CacheState.NONE;
    boolean downloaded;
    String name = "";
    int progress;

    CacheItem() {
    }

    /** An entry with nothing set, returned for keys that have none. */
    static CacheItem empty() {
        return new CacheItem();
    }

    boolean isDownloaded() {
        return downloaded;
    }

    CacheState getState() {
        return state;
    }
}

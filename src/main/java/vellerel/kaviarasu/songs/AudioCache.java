/*
 * Key-based cache of audio entries: it looks up an entry, its state, cached and playable status,
 * name, path and URL by string key, sets its flag, state, progress and value, and lets listeners
 * follow state changes.
 */
package vellerel.kaviarasu.songs;

public interface AudioCache {
    void addListener(StateListener stateListener);

    CacheItem getItem(String key);

    String getCurrentKey();

    CacheState getState(String key);

    boolean isCached(String key);

    boolean isPlayable(String key);

    void setFlag(String key, boolean flag);

    void setState(String key, CacheState cacheState);

    void setProgress(String key, int progress);

    void setValue(String key, String value);

    void setStateAt(String key, int position, CacheState cacheState);

    String getName(String key);

    String getPath(String key);

    String getUrl(String key);
}

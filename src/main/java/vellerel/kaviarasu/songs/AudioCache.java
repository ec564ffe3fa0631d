package vellerel.kaviarasu.songs;

/**
 * Every entry is addressed by a string key. Listeners receive each key with its new state.
 */
public interface AudioCache {
    void addListener(StateListener stateListener);

    CacheItem getItem(String str);

    String getCurrentKey();

    CacheState getState(String str);

    boolean isCached(String str);

    boolean isPlayable(String str);

    void setFlag(String str, boolean z);

    void setState(String str, CacheState cacheState);

    void setProgress(String str, int i);

    void setValue(String str, String str2);

    void setStateAt(String str, int i, CacheState cacheState);

    String getName(String str);

    String getPath(String str);

    String getUrl(String str);
}

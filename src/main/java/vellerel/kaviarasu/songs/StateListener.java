/*
 * Receives each cache state change together with the key of the entry.
 */
package vellerel.kaviarasu.songs;

public interface StateListener {
    void onStateChanged(String key, CacheState cacheState);
}

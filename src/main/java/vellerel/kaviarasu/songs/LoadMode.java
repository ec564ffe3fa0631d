package vellerel.kaviarasu.songs;

/**
 * When a PlaylistBuilder lists its tracks; AUTOMATIC lists the assets at build time.
 */
public enum LoadMode {
    AUTOMATIC
}

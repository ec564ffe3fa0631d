package vellerel.kaviarasu.songs;

/**
 * The order in which a playlist is played.
 */
public enum PlayMode {
    SEQUENTIAL, SHUFFLE
}

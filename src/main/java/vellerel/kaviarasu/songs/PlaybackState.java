package vellerel.kaviarasu.songs;

/**
 * The state of the player, sent by name in the service's STATE_CHANGED broadcast.
 */
public enum PlaybackState {
    Preparing, Playing, Paused, Stopped
}

package vellerel.kaviarasu.songs;

/**
 * Who moves to the next track: the user (MANUAL) or the service when a song ends (AUTOMATIC).
 */
public enum AdvanceMode {
    MANUAL, AUTOMATIC
}

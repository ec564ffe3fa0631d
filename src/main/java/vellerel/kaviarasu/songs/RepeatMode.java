package vellerel.kaviarasu.songs;

/**
 * What happens when a song ends: stop at the end of the list, repeat the song, or wrap around.
 */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}

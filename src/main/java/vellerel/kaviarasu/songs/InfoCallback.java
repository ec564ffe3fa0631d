package vellerel.kaviarasu.songs;

/**
 * Receives the metadata read from a track's file.
 */
interface InfoCallback {
    void onTrackInfoLoaded(TrackInfo trackInfo);
}

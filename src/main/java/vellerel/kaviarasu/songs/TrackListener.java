package vellerel.kaviarasu.songs;

/**
 * Receives the status read from a live stream's server, or the reason it could not be read.
 */
interface TrackListener {
    void onLoaded(StreamStatus status);

    /**
     * @param streamUri the stream's URI, as the lookup was given it
     * @param code      -1: the page is no status line, -3: the server refused the request,
     *                  -2: the connection failed
     */
    void onError(String streamUri, int code);
}

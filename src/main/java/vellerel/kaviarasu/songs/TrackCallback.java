package vellerel.kaviarasu.songs;

/**
 * Passes load results to Audio127924 and records info only for some error codes.
 */
final class TrackCallback implements TrackListener {
    final Audio127924 audio;
    final AudioItem item;

    TrackCallback(Audio127924 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    public final void onLoaded(StreamStatus loadResult) {
        this.audio.applyTrackInfo(this.item, loadResult);
    }

    public final void onError(String info, int error) {
        String message = "onError: " + error + " for: " + info;
        // Only codes -3 and -1 keep the info text; every other code is ignored.
        switch (error) {
            case -3:
            case -1:
                this.audio.lastTrackInfoHtml = info;
                return;
            default:
                return;
        }
    }
}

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
        // Only a refused request and a page that is no status page keep the info text; every other
        // code is ignored.
        switch (error) {
            case StreamInfoTask.ERROR_REFUSED:
            case StreamInfoTask.ERROR_NOT_STATUS:
                this.audio.lastTrackInfoHtml = info;
                return;
            default:
                return;
        }
    }
}

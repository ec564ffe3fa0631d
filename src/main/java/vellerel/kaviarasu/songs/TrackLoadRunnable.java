package vellerel.kaviarasu.songs;

/**
 * Opens the info dialog with only title and path. Artist, album, year and shoutcast are always
 * blank.
 */
final class TrackLoadRunnable implements Runnable {
    final Audio127924 audio;
    final AudioItem item;

    TrackLoadRunnable(Audio127924 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void run() {
        this.audio.removeDialog(3);
        Audio127924.access$5000(this.audio);
        // Here access$5300 runs before the fields are filled, unlike in InfoLoadedCallback.
        Audio127924.access$5300(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoPath = this.item.getPath();
        Audio127924.access$4600(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}

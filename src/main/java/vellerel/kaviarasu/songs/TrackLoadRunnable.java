/*
 * Shows track info for an item when no metadata was loaded. The title and path come from the item,
 * while artist, album, year and shoutcast are left blank. The task reference is dropped, the
 * scroll offset is reset, the info is marked as showing, and dialog 2 is shown.
 */
package vellerel.kaviarasu.songs;

final class TrackLoadRunnable implements Runnable {
    final Audio127924 audio;
    final AudioItem item;

    TrackLoadRunnable(Audio127924 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void run() {
        this.audio.removeDialog(3);
        this.audio.infoTask = null;
        // Here pendingTrack is cleared before the fields are filled, unlike in InfoLoadedCallback.
        this.audio.pendingTrack = null;
        // These values give the same result as InfoLoadedCallback with a null trackInfo.
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getPath();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}

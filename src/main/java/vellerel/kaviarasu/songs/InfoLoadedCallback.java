/*
 * Called when a track-info lookup finishes. It removes dialog 3 and drops the task reference. It
 * fills the activity's track-info fields, then shows dialog 2 with them.
 */
package vellerel.kaviarasu.songs;

final class InfoLoadedCallback implements InfoCallback {
    final Audio127924 audio;
    final AudioItem item;

    InfoLoadedCallback(Audio127924 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        // Dialog 3 is removed and infoTask cleared first, so a later cancel of that dialog finds
        // no task to cancel.
        this.audio.removeDialog(3);
        this.audio.infoTask = null;
        // The title always comes from the item, not from the loaded info.
        this.audio.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getPath();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.pendingTrack = null;
        // All fields and the scroll offset are set before showDialog, so dialog 2 is built from
        // the new values at the top.
        this.audio.showDialog(2);
    }
}

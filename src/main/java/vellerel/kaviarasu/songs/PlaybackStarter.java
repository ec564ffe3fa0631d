package vellerel.kaviarasu.songs;

/**
 * Runnable that applies a load result to the Audio127924 activity:
 * it removes dialog 3, updates the activity with the item and result,
 * marks the track info as shown and shows dialog 2.
 */
final class PlaybackStarter implements Runnable {

    /** Owning Audio127924 activity. */
    final Audio127924 activity;

    /** Audio item that is about to be played. */
    final AudioItem item;

    /** Load result for the audio item. */
    final StreamStatus result;

    /**
     * @param activity the Audio127924 instance that owns this runnable
     * @param item     the AudioItem to be played
     * @param result   the StreamStatus for the AudioItem
     */
    PlaybackStarter(Audio127924 activity, AudioItem item, StreamStatus result) {
        // Store the activity reference for later use.
        this.activity = activity;

        // Store the item that will be played.
        this.item = item;

        // Store the associated result.
        this.result = result;
    }

    /**
     * This calls removeDialog and showDialog, so it is meant to run on the activity's UI thread.
     */
    @Override
    public final void run() {
        // Remove any existing dialog with ID 3.
        this.activity.removeDialog(3);

        // Order: dialog 3 is removed, then the result is applied and the track view refreshed,
        // before showingTrackInfo is set and dialog 2 is shown.
        this.activity.showTrackInfo(this.item, this.result);

        // New information opens at the top.
        this.activity.trackInfoScrollY = 0;

        // Mark that track information is being shown.
        this.activity.showingTrackInfo = true;

        // Display a new dialog with ID 2.
        this.activity.showDialog(2);
    }
}

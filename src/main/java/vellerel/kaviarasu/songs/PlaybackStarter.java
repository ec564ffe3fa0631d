package vellerel.kaviarasu.songs;

/**
 * Runnable that applies a load result to the Audio127924 activity:
 * it removes dialog 3, updates the activity with the item and result,
 * marks the track info as shown, shows dialog 2 and passes on the item's title.
 */
final class PlaybackStarter implements Runnable {

    /** Owning Audio127924 activity. */
    final Audio127924 activity;

    /** Audio item that is about to be played. */
    final AudioItem item;

    /** Load result for the audio item. */
    final LoadResult result;

    /**
     * @param activity the Audio127924 instance that owns this runnable
     * @param item     the AudioItem to be played
     * @param result   the LoadResult for the AudioItem
     */
    PlaybackStarter(Audio127924 activity, AudioItem item, LoadResult result) {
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
        Audio127924.applyLoadResult(this.activity, this.item, this.result);

        Audio127924.refreshTrackView(this.activity);

        // Mark that track information is being shown.
        this.activity.showingTrackInfo = true;

        // Display a new dialog with ID 2.
        this.activity.showDialog(2);

        // item must not be null. Its title is read only in this last step.
        Audio127924.onTrackStarted(
                this.activity,
                this.item.getTitle()
        );
    }
}

package vellerel.kaviarasu.songs;

import android.widget.SeekBar;

/**
 * SeekListener is a listener that reacts to seek bar changes.
 * When a user moves the seek bar we update the underlying AudioService
 * position and display the current time.
 */
final class SeekListener implements SeekBar.OnSeekBarChangeListener {

    // Reference to the outer Audio127924 instance
    final Audio127924 owner;

    /**
     * @param activity the hosting Audio127924 activity
     */
    SeekListener(Audio127924 activity) {
        this.owner = activity;
    }

    /**
     * Called when the progress of the seek bar changes.
     *
     * @param seekBar the SeekBar instance whose progress changed
     * @param progress the current seek progress
     * @param fromUser whether the change originated from the user
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only respond to user-initiated changes.
        if (!fromUser) return;

        // Guard against a null AudioService.
        Audio127924 activity = this.owner;
        // Moves made before the service is bound change neither the playback position nor the time
        // text.
        if (activity.audioService == null) return;

        // If a playlist is playing we forward the seek call to the service.
        if (activity.isPlayingPlaylist()) {
            // progress goes to seekTo unchanged, so the seek bar's range must use the same unit
            // that seekTo and formatTime expect.
            activity.audioService.seekTo(progress);
        }

        // Always update the UI to reflect the new position.
        String timeString = TimeFormatter.format(progress);
        // The time text follows the thumb even when no playlist is playing and no seek is sent.
        activity.setCurrentTimeText(timeString);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}

/*
 * Refreshes the seek bar and elapsed time from the playback service. It schedules the next refresh
 * only while playback continues. If the seek bar is missing, it falls back to updateSeekBar, and
 * it does nothing without a service.
 */
package vellerel.kaviarasu.songs;

final class ProgressUpdater implements Runnable {
    final Audio127924 audio;

    ProgressUpdater(Audio127924 audio) {
        this.audio = audio;
    }

    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 means none is known. The bar still receives -1, but the text
                // shows 0:00 instead of a formatted time.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    // audio.seekUpdater is posted again after 1000 ms only while playing, so the
                    // refresh loop ends once playback pauses or stops.
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
                }
            } else {
                audio.updateSeekBar();
            }
        }
    }
}

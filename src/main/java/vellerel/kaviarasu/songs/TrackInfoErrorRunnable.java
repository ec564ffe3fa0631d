/*
 * Reports a failed track-info lookup: it removes dialog 3 and shows a long toast on the activity.
 */
package vellerel.kaviarasu.songs;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audio127924 audio;

    TrackInfoErrorRunnable(Audio127924 audio) {
        this.audio = audio;
    }

    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * Cancels the pending track-info lookup when its dialog is cancelled. It stops the task, clears
 * pendingTrack and infoTask, and removes dialog 3. If no task is running, nothing happens, and
 * dialog 3 is not removed.
 */
package vellerel.kaviarasu.songs;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio127924 audio;

    CancelTaskListener(Audio127924 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        if (this.audio.infoTask != null) {
            this.audio.infoTask.cancel(true);
            this.audio.pendingTrack = null;
            this.audio.infoTask = null;
            this.audio.removeDialog(3);
        }
    }
}

/*
 * Clears showingTrackInfo when the dialog is cancelled, the cancel counterpart of
 * ClickFlagListener.
 */
package vellerel.kaviarasu.songs;

import android.content.DialogInterface;

final class DismissFlagListener implements DialogInterface.OnCancelListener {
    final Audio127924 audio;

    DismissFlagListener(Audio127924 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}

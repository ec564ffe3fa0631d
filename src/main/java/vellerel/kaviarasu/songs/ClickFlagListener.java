/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog is clicked; which
 * button was pressed is ignored.
 */
package vellerel.kaviarasu.songs;

import android.content.DialogInterface;

final class ClickFlagListener implements DialogInterface.OnClickListener {
    final Audio127924 audio;

    ClickFlagListener(Audio127924 audio) {
        this.audio = audio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}

package vellerel.kaviarasu.songs;

import android.content.Context;
import android.media.AudioManager;

/**
 * Wraps audio focus for the music stream and reports changes to a FocusListener.
 */
public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager audioManager;
    FocusListener listener;

    public AudioFocusHelper(Context context, FocusListener listener) {
        this.audioManager = (AudioManager) context.getSystemService("audio");
        this.listener = listener;
    }

    public final boolean abandonFocus() {
        // Returns true only for AUDIOFOCUS_REQUEST_GRANTED (1).
        return 1 == this.audioManager.abandonAudioFocus(this);
    }

    public final boolean requestFocus(int focusKind) {
        // Stream 3 is STREAM_MUSIC. focusKind is passed through as the duration hint.
        return 1 == this.audioManager.requestAudioFocus(this, 3, focusKind);
    }

    public final void onAudioFocusChange(int focusChange) {
        // With no listener, focus changes are dropped.
        if (this.listener != null) {
            switch (focusChange) {
                // -3 allows ducking, so the listener is told the loss is duckable.
                case -3:
                    this.listener.onFocusLost(true);
                    return;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case -1:
                    this.listener.onFocusLost(false);
                    return;
                case 1:
                    this.listener.onFocusGained();
                    return;
                default:
                    // Transient gains and any other codes are ignored.
                    return;
            }
        }
    }
}

/*
 * Requests and abandons audio focus for the music stream and turns focus changes into
 * FocusListener calls. requestFocus and abandonFocus return true only when AudioManager answers
 * AUDIOFOCUS_REQUEST_GRANTED. A duckable transient loss reaches the listener as onFocusLost(true),
 * any other loss as onFocusLost(false), and a gain as onFocusGained.
 */
package vellerel.kaviarasu.songs;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager audioManager;
    FocusListener listener;

    public AudioFocusHelper(Context context, FocusListener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    public final boolean abandonFocus() {
        // Passing this same instance matches the registration made in requestFocus, so this call
        // releases the focus that was requested there.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.abandonAudioFocus(this);
    }

    public final boolean requestFocus(int focusKind) {
        // focusKind is passed through as the duration hint.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, focusKind);
    }

    public final void onAudioFocusChange(int focusChange) {
        // With a null listener, every focus change is silently dropped.
        if (this.listener != null) {
            switch (focusChange) {
                // This loss allows ducking, so the listener is told the loss is duckable.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    this.listener.onFocusLost(true);
                    return;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    this.listener.onFocusLost(false);
                    return;
                case AudioManager.AUDIOFOCUS_GAIN:
                    this.listener.onFocusGained();
                    return;
                // Any other code, including the transient gain variants, is ignored.
                default:
                    return;
            }
        }
    }
}

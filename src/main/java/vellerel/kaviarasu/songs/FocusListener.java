/*
 * Receives focus changes from AudioFocusHelper; mayDuck is true only for a transient loss that
 * allows ducking.
 */
package vellerel.kaviarasu.songs;

public interface FocusListener {
    void onFocusGained();

    void onFocusLost(boolean mayDuck);
}

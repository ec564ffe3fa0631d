package vellerel.kaviarasu.songs;

import android.os.Handler;

/**
 * Runs a callback every interval while running; Audio127924 starts and stops it to blink the
 * current time while playback is paused.
 */
final class BlinkTimer {
    final Handler handler = new Handler();
    final long interval = 500L;
    boolean running;
    final Runnable blinkRunnable;

    BlinkTimer(final Runnable callback) {
        blinkRunnable = new Runnable() {
            @Override
            public void run() {
                callback.run();
                if (running) {
                    handler.postDelayed(this, interval);
                }
            }
        };
    }
}

/*
 * Restores the saved vertical scroll offset of the track-info view; the horizontal offset is
 * always 0.
 */
package vellerel.kaviarasu.songs;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Audio127924 audio;
    final ScrollView scrollView;

    ScrollRunnable(Audio127924 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    public final void run() {
        // ScrollView clamps scrollTo to its content, so the offset takes full effect only after
        // the content has been laid out.
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}

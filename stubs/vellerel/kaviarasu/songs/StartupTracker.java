// Stand-in for the analytics startup tracker, which is not rebuilt.
package vellerel.kaviarasu.songs;

import android.app.Activity;

/** Stand-in: analytics are not rebuilt, so a screen's start is not tracked. */
final class StartupTracker {

    private StartupTracker() {
    }

    static void track(Activity activity) {
    }
}

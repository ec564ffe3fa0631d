package vellerel.kaviarasu.songs;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * What every screen does at each step of its lifecycle: the ad networks get their start, stop
 * and destroy calls, and new screens are started from here.
 */
final class ActivityHelper {

    private ActivityHelper() {
    }

    static void onStart(Activity activity) {
        AdFallbackChain.dispatchStart(activity);
    }

    static void onStop(Activity activity) {
        AdFallbackChain.dispatchStop(activity);
    }

    static void onDestroy(Activity activity) {
        AdFallbackChain.dispatchDestroy(activity);
    }

    static void onPause(Activity activity) {
        // Nothing to do on pause.
    }

    static void onResume(Activity activity) {
        // Nothing to do on resume.
    }

    static void onBackPressed(Activity activity) {
        // Nothing to do before the activity handles back.
    }

    static void onRestart() {
        // Nothing to do on restart.
    }

    static void setupLayout(Activity activity, LinearLayout contentLayout) {
        // The layout needs no extra views (no ad banner).
    }

    static void prepare() {
        // Nothing to prepare before a launch.
    }

    static void launch(Activity activity, LaunchRequest request) {
        request.activity.startActivity(request.intent);
    }
}

package vellerel.kaviarasu.songs;

import android.app.Activity;
import android.content.Intent;

/**
 * An intent to start and the activity that starts it.
 */
final class LaunchRequest {
    final Activity activity;
    final Intent intent;

    LaunchRequest(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }
}

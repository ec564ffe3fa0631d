// Stand-in for the ad options helper; ads are not rebuilt.
package vellerel.kaviarasu.songs;

import android.app.Activity;

/** Stand-in: ads are not rebuilt, so no ad option is ever set. */
final class AdHelper {

    AdHelper() {
    }

    boolean getOption(Activity activity, String key) {
        return false;
    }
}

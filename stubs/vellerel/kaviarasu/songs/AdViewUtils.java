// Stand-in for the ad view helpers; the ad service is not rebuilt.
package vellerel.kaviarasu.songs;

import android.view.View;

/** Stand-in: finds the view an ad would go in. */
final class AdViewUtils {

    private AdViewUtils() {
    }

    static View findView(View view, int id) {
        return view.findViewById(id);
    }
}

// Stand-in for the ad network callback; the ad service is not rebuilt.
package vellerel.kaviarasu.songs;

import android.app.Activity;
import android.view.View;

/** Stand-in: how an ad network asks for the next network to fall back on. */
interface AdNetworkCallback {
    void resetFallbackIndex();

    void getNextFallbackNetwork(Activity activity, View view);
}

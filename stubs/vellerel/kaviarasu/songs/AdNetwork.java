// Stand-in for the ad network base class; the ad service is not rebuilt.
package vellerel.kaviarasu.songs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in: the base of the ad networks, which follow the activity's lifecycle. A network here
 * never has an ad: it reports not loaded, shows nothing and has no container (id 0).
 */
public abstract class AdNetwork {
    AdNetworkCallback callback;
    boolean isFallback;

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    protected boolean isLoaded() {
        return false;
    }

    protected boolean showInView(Activity activity, View adView) {
        return false;
    }

    public boolean showInGroup(Activity activity, ViewGroup viewGroup, AdContainer container) {
        return false;
    }

    protected int getContainerId() {
        return 0;
    }
}

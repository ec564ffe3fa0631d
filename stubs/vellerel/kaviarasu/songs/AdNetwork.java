// Stand-in for the ad network base class; the ad service is not rebuilt.
package vellerel.kaviarasu.songs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in: the base of the ad networks, which follow the activity's lifecycle. */
public abstract class AdNetwork {
    AdNetworkCallback callback;
    boolean isFallback;

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    protected abstract boolean isLoaded();

    protected abstract boolean showInView(Activity activity, View adView);

    public abstract boolean showInGroup(Activity activity, ViewGroup viewGroup, AdContainer container);

    protected abstract int getContainerId();
}

// Stand-in for ad network N; the ad service is not rebuilt, and this network never has an ad.
package vellerel.kaviarasu.songs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in: reports not loaded, shows nothing and has no container (id 0). */
public final class AdNetworkN extends AdNetwork {

    @Override
    protected final boolean isLoaded() {
        return false;
    }

    @Override
    protected final boolean showInView(Activity activity, View adView) {
        return false;
    }

    @Override
    public final boolean showInGroup(Activity activity, ViewGroup viewGroup, AdContainer container) {
        return false;
    }

    @Override
    protected final int getContainerId() {
        return 0;
    }
}

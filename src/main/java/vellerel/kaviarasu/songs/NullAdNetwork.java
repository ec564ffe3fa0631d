/*
 * An AdNetwork that never has an ad: isLoaded and both show methods always return false, and its
 * container id is 0, so nothing is ever displayed through it.
 */
package vellerel.kaviarasu.songs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdNetwork extends AdNetwork {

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

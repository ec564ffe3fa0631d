package vellerel.kaviarasu.songs;

import android.graphics.drawable.Drawable;

/**
 * Interface for receiving a Drawable once it becomes ready.
 */
public interface DrawableCallback {

    /**
     * Called when the drawable is ready to be used.
     *
     * @param drawable the drawable that has become available
     */
    void onDrawableReady(Drawable drawable);
}

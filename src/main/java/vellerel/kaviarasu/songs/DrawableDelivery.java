package vellerel.kaviarasu.songs;

import android.graphics.drawable.Drawable;

/**
 * Runnable that delivers a freshly loaded {@link Drawable} to its
 * associated {@link DrawableCallback}. The callback is executed
 * on the run thread (typically the UI thread after being posted
 * to a Handler).
 */
final class DrawableDelivery implements Runnable {

    /** Task that posted this delivery. */
    final IconLoadTask loader;

    /** Request containing the callback to be invoked. */
    final IconRequest request;

    /** Drawable that should be delivered to the callback. */
    final Drawable drawable;

    DrawableDelivery(IconLoadTask loader, IconRequest request,
                               Drawable drawable) {
        this.loader = loader;

        // Store the request that contains the callback.
        this.request = request;

        // Store the drawable to be delivered.
        this.drawable = drawable;
    }

    /**
     * Executes the callback with the stored drawable if a callback is present.
     */
    @Override
    public final void run() {
        // A request without a callback gets nothing, though the drawable is already cached. The
        // drawable delivered is the one just loaded, so a cache eviction in between does not
        // affect this delivery.
        if (this.request.callback != null) {
            this.request.callback.onDrawableReady(this.drawable);
        }
    }
}

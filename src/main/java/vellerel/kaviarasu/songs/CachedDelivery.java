package vellerel.kaviarasu.songs;

import android.graphics.drawable.Drawable;

/**
 * Runnable that delivers a cached {@link Drawable} to the requesting callback.
 * The callback is invoked on the thread that runs this {@code Runnable}
 * (typically the UI thread when posted to a {@code Handler}).
 */
final class CachedDelivery implements Runnable {

    /** Task that posted this delivery. */
    final IconLoadTask loader;

    /** Request containing the callback for the cached drawable. */
    final IconRequest request;

    CachedDelivery(IconLoadTask loader, IconRequest request) {
        this.loader = loader;

        // Store the request that contains the callback.
        this.request = request;
    }

    /**
     * Executes the callback with the cached drawable, if a callback is present.
     */
    @Override
    public final void run() {
        if (this.request.callback != null) {
            // The drawable is looked up when this runs, not when it was posted. If the entry was
            // evicted or the cache has no live context by then, the callback is not called.
            Drawable cached = this.loader.owner.cache.getDrawable(this.request.position);
            if (cached != null) {
                this.request.callback.onDrawableReady(cached);
            }
        }
    }
}

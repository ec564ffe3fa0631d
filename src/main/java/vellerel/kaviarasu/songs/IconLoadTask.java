package vellerel.kaviarasu.songs;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Task that loads icon drawables.
 * It processes pending requests from the owning IconLoader,
 * retrieves drawables (from the cache or the icon array), and
 * posts them back to the UI thread for delivery.
 */
final class IconLoadTask implements Runnable {

    /** Reference to the IconLoader that owns this task. */
    final IconLoader owner;

    IconLoadTask(IconLoader loader) {
        this.owner = loader;
    }

    @Override
    public final void run() {
        // Only one run of this task drains the request list at a time.
        synchronized (this) {
            while (this.owner.pendingRequests.size() > 0) {
                // Requests are taken oldest first, and the loop ends when the list is empty.
                IconRequest request = (IconRequest) this.owner.pendingRequests.remove(0);
                if (request == null) {
                    continue;
                }
                // On a cache hit only the request is posted. The drawable is read again on the
                // receiving thread, and nothing is delivered if it is gone by then.
                if (this.owner.cache.containsDrawable(request.position)) {
                    Drawable cached = this.owner.cache.getDrawable(request.position);
                    if (cached != null) {
                        this.owner.mainHandler.post(new CachedDelivery(this, request));
                        continue; // cached drawable will be delivered on UI thread
                    }
                }
                Context context = null;
                if (this.owner.contextRef != null) {
                    context = (Context) this.owner.contextRef.get();
                }
                TypedArray iconArray = null;
                if (this.owner.iconArrayRef != null) {
                    iconArray = (TypedArray) this.owner.iconArrayRef.get();
                }
                // A collected icon array is obtained again from the context's resources. Without a
                // live context the request is dropped.
                if (iconArray == null && context != null) {
                    this.owner.reloadIcons(context.getResources());
                    if (this.owner.iconArrayRef != null) {
                        iconArray = (TypedArray) this.owner.iconArrayRef.get();
                    }
                }
                if (context == null || iconArray == null || request == null) {
                    continue;
                }
                // Negative positions, positions at or above 16777215, and positions beyond the
                // array length are dropped without calling the callback.
                if (request.position < 0 || request.position >= 16777215 || request.position >= iconArray.length()) {
                    continue;
                }
                try {
                    Drawable drawable = iconArray.getDrawable(request.position);
                    if (drawable != null) {
                        // The drawable is cached before delivery is posted, so later requests for
                        // the same position take the cache path.
                        this.owner.cache.putDrawable(request.position, drawable);
                        this.owner.mainHandler.post(new DrawableDelivery(this, request, drawable));
                    }
                } catch (Resources.NotFoundException e) {
                    // Resource not found; ignore and continue loop.
                }
            }
        }
    }
}

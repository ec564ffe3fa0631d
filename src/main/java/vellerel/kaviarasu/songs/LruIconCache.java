package vellerel.kaviarasu.songs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * LRU (Least-Recently-Used) cache implementation for icons.
 * It stores Drawables keyed by their id, converting them to Bitmaps
 * for storage and creating BitmapDrawables when retrieving.
 */
public final class LruIconCache implements IconCache {
    // Internal LruCache used for storing bitmaps
    private final LruCache lruCache;
    // Reference to a Context used to obtain Resources
    private WeakReference contextRef;

    /**
     * Constructs a new LruIconCache with the given Context.
     *
     * @param context the Context used to initialise the cache
     */
    public LruIconCache(Context context) {
        // The Picasso LruCache built from a Context derives its size limit from the app's
        // available memory. It stores Bitmaps under String keys.
        this.lruCache = new LruCache(context);

        // Store a weak reference to the provided Context
        this.contextRef = new WeakReference(context);
    }

    /**
     * Retrieves a drawable for the given id.
     *
     * @param resId the id of the desired drawable
     * @return the drawable if present in the cache, otherwise {@code null}
     */
    @Override
    public final Drawable getDrawable(int resId) {
        // Try to retrieve a Bitmap from the LRU cache using the string representation of the id
        Bitmap bitmap = this.lruCache.get(Integer.toString(resId));

        // Attempt to obtain a Resources object from the stored Context reference
        Resources resources = null;
        // A cached bitmap without a live context still gives null. So getDrawable can return null
        // while containsDrawable returns true for the same id.
        if (this.contextRef != null) {
            Context context = (Context) this.contextRef.get();
            if (context != null) {
                resources = context.getResources();
            }
        }

        // If a Bitmap was found and Resources are available, wrap it in a BitmapDrawable
        if (bitmap != null && resources != null) {
            // Each call wraps the cached bitmap in a new BitmapDrawable. Callers share the bitmap
            // but not drawable state such as bounds or alpha.
            return new BitmapDrawable(resources, bitmap);
        }

        // Return null if no drawable could be obtained
        return null;
    }

    /**
     * Stores a drawable for the given id in the cache.
     * If the drawable is already a BitmapDrawable, its underlying Bitmap is reused.
     * Otherwise a new Bitmap is created by drawing the drawable onto a temporary Canvas.
     *
     * @param resId  the id associated with the drawable
     * @param drawable the drawable to store
     */
    @Override
    public final void putDrawable(int resId, Drawable drawable) {
        // drawable must not be null. A null fails the instanceof check, and getIntrinsicWidth is
        // then called on it.
        Bitmap bitmap;

        // If the drawable is already a BitmapDrawable, extract its Bitmap directly
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
            // The drawable's own bitmap is cached, not a copy. If getBitmap returns null, nothing
            // is stored.
            bitmap = bmpDrawable.getBitmap();
        }
        // Need to convert the drawable into a Bitmap
        else {
            // Determine the width for the new Bitmap, using intrinsic width if available
            int width = drawable.getIntrinsicWidth();
            // Drawables without an intrinsic size, such as colour fills, report -1. Clamping to 1
            // keeps createBitmap from rejecting the size; for example, -1 x 24 becomes a 1 x 24
            // bitmap.
            if (width <= 0) {
                width = 1;
            }

            // Determine the height for the new Bitmap, using intrinsic height if available
            int height = drawable.getIntrinsicHeight();
            if (height <= 0) {
                height = 1;
            }

            // Create a new Bitmap with ARGB_8888 configuration
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // Draw the drawable onto the new Bitmap using a temporary Canvas
            Canvas canvas = new Canvas(bitmap);
            // Bounds are set before draw so the drawable fills the whole bitmap instead of drawing
            // into earlier or empty bounds.
            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();
            drawable.setBounds(0, 0, canvasWidth, canvasHeight);
            drawable.draw(canvas);
        }

        // If a Bitmap was successfully obtained/created, store it in the LRU cache
        if (bitmap != null) {
            // The key is the string representation of the id
            String key = Integer.toString(resId);
            // Keys are the decimal string of the id, for example 42 becomes "42". getDrawable and
            // containsDrawable build the same key.
            this.lruCache.set(key, bitmap);
        }
    }

    /**
     * Checks whether a drawable for the given id exists in the cache.
     *
     * @param resId the id to look for
     * @return {@code true} if a Bitmap is cached under the id, otherwise {@code false}
     */
    @Override
    public final boolean containsDrawable(int resId) {
        // Retrieve the Bitmap associated with the id from the LRU cache
        Bitmap bitmap = this.lruCache.get(Integer.toString(resId));

        // Return true if the bitmap is not null, indicating it is present
        return bitmap != null;
    }
}

package vellerel.kaviarasu.songs;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Icon loader that maintains a list of pending icon requests.
 * Its task loads drawables on a background thread and delivers them to the UI.
 */
public final class IconLoader {

    // Handler for posting results to the main thread
    final Handler mainHandler;

    // Task containing the loading logic
    final IconLoadTask loaderRunnable;

    // Weak reference to the context
    WeakReference contextRef;

    // Weak reference to the TypedArray containing the icons
    WeakReference iconArrayRef;
    
    // Resource ID of the icon array
    private int iconArrayResId;

    // Shared cache for drawables
    final IconCache cache;

    // List of pending icon load requests
    final ArrayList pendingRequests;

    // Thread that runs the loader task
    Thread loaderThread;

    /**
     * Constructs a new IconLoader.
     *
     * @param cache    the icon cache to use for storing drawables
     * @param context  the context used to obtain the icon array
     */
    IconLoader(IconCache cache, Context context) {
        // Initialize handler
        this.mainHandler = new Handler();
        // Create loader task
        this.loaderRunnable = new IconLoadTask(this);
        this.contextRef = null;
        this.iconArrayRef = null;
        this.iconArrayResId = 0;
        // Assign cache and create pending request list
        this.cache = cache;
        this.pendingRequests = new ArrayList();
        // The icon array resource is fixed, and reloadIcons obtains this same array again.
        this.iconArrayResId = R.array.activity_000_icons;
        // Keep a weak reference to the provided context
        this.contextRef = new WeakReference(context);
        // Retrieve resources from the context
        Resources resources = context.getResources();
        // If getResources returns null, iconArrayRef stays null and IconLoadTask obtains the array
        // from the context later.
        if (resources != null) {
            TypedArray iconArray = resources.obtainTypedArray(this.iconArrayResId);
            // Only a weak reference is kept, so the TypedArray can be collected and must then be
            // obtained again, as IconLoadTask does.
            this.iconArrayRef = new WeakReference(iconArray);
        }
        // Create the background thread for loading (not started here)
        // The thread is created but not started here. A Thread can be started only once.
        this.loaderThread = new Thread(this.loaderRunnable);
    }

    /**
     * Recycles the icon array to free resources.
     */
    public final void recycleIcons() {
        // A missing or collected array is skipped. The reference is cleared, so IconLoadTask
        // obtains the array again instead of reading the recycled one.
        if (this.iconArrayRef != null) {
            TypedArray iconArray = (TypedArray)this.iconArrayRef.get();
            if (iconArray != null) {
                iconArray.recycle();
            }
            this.iconArrayRef = null;
        }
    }

    /**
     * Reloads icons from the provided Resources.
     * Recycles the current icon array before obtaining a new one.
     *
     * @param resources the Resources object to load icons from
     */
    public final void reloadIcons(Resources resources) {
        // The old array is recycled before the replacement is obtained. With null resources no
        // array is held until IconLoadTask obtains one.
        recycleIcons();
        if (resources != null) {
            TypedArray iconArray = resources.obtainTypedArray(this.iconArrayResId);
            this.iconArrayRef = new WeakReference(iconArray);
        }
    }
}

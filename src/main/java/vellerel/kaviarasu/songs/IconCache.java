package vellerel.kaviarasu.songs;

import android.graphics.drawable.Drawable;

/**
 * Interface defining a simple drawable cache.
 * Provides methods to store, retrieve, and check for the presence of drawables.
 */
public interface IconCache {

    /**
     * Retrieves a drawable associated with the specified identifier.
     *
     * @param resourceId the id of the drawable to retrieve
     * @return the cached drawable, or null if not present
     */
    Drawable getDrawable(int resourceId);

    /**
     * Stores a drawable in the cache under the specified identifier.
     *
     * @param resourceId the id under which to store the drawable
     * @param drawable   the drawable to store
     */
    void putDrawable(int resourceId, Drawable drawable);

    /**
     * Checks whether a drawable for the specified identifier exists in the cache.
     *
     * @param resourceId the id to check for
     * @return true if a drawable is cached for the given id; false otherwise
     */
    boolean containsDrawable(int resourceId);
}

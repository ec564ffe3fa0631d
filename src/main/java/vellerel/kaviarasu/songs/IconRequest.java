package vellerel.kaviarasu.songs;

/**
 * Represents a request for an icon, containing the icon position and the
 * callback to be invoked when the icon becomes available.
 */
final class IconRequest {
    // Index of the requested icon in the icon array
    public int position;

    // Callback to be notified when the Drawable is ready
    public DrawableCallback callback;
    final IconLoader loader;
    
    /**
     * Position and callback are filled in after construction.
     */
    IconRequest(IconLoader loader) {
        this.loader = loader;
    }
}

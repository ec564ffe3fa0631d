package vellerel.kaviarasu.songs;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * DrawableCallback implementation that holds a soft reference to an ImageView.
 * When the drawable is ready, the target ImageView's tag is cleared and the drawable is set.
 */
public final class SoftDrawableTarget implements DrawableCallback {
    /**
     * The reference is soft, so the view stays reachable until memory runs low rather than until
     * the next collection.
     */
    private final SoftReference viewRef;
    private final int tagId;

    /**
     * Constructor for SoftDrawableTarget.
     *
     * @param view the ImageView to hold a soft reference to
     * @param tag  the tag identifier used to validate the target
     */
    public SoftDrawableTarget(ImageView view, int tag) {
        this.viewRef = new SoftReference(view);
        this.tagId = tag;
    }

    /**
     * Sets the drawable on the target ImageView when the drawable is ready.
     * Verifies that the ImageView is still valid by checking its tag value.
     *
     * @param drawable the drawable to set on the ImageView
     */
    @Override
    public final void onDrawableReady(Drawable drawable) {
        // Retrieve the ImageView from the soft reference
        ImageView imageView = (ImageView)this.viewRef.get();
        if (imageView != null) {
            Object tagObj = imageView.getTag();
            if (tagObj instanceof Integer) {
                int currentTag = (Integer) tagObj;
                // The tag check drops stale deliveries. If the view's tag has changed from this
                // target's id, or is null or not an Integer, the drawable is not set.
                if (currentTag == this.tagId) {
                    // Clear the tag and set the drawable
                    imageView.setTag(null);
                    imageView.setImageDrawable(drawable);
                }
            }
        }
    }
}

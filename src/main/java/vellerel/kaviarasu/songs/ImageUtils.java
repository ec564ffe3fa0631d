/*
 * Loads a drawable resource by id through the given Resources and shows it in an ImageView.
 */
package vellerel.kaviarasu.songs;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Shows drawable resources in image views.
 */
final class ImageUtils {

    /**
     * Only static helpers, so it is never instantiated.
     */
    private ImageUtils() {
    }

    static void setImage(ImageView view, Resources resources, int id) {
        view.setImageDrawable(resources.getDrawable(id));
    }
}

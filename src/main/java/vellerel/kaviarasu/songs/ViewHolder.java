/*
 * Groups a list row's title, subtitle and icon views so a row can reuse them without looking them
 * up again.
 */
package vellerel.kaviarasu.songs;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    TextView subtitle;
    TextView title;
    ImageView icon;

    ViewHolder() {
    }
}

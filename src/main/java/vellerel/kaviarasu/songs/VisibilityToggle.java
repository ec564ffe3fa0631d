package vellerel.kaviarasu.songs;

import android.view.View;

/**
 * VisibilityToggle is a Runnable that toggles the visibility of the
 * current time view. The view becomes visible when
 * showTimeOnNextBlink is true and invisible when false.
 */
final class VisibilityToggle implements Runnable {

    /** Reference to the outer Audio127924 instance. */
    final Audio127924 owner;

    /** Constructs the Runnable that references the given owner. */
    VisibilityToggle(Audio127924 audio) {
        this.owner = audio;
    }

    @Override
    public final void run() {
        View target = owner.currentTimeView;
        if (target == null) return;

        // Each run flips showTimeOnNextBlink, so repeated runs alternate the view between visible
        // and invisible. A null view returns early and leaves the flag unchanged.
        boolean isVisible = owner.showTimeOnNextBlink;
        if (isVisible) {
            target.setVisibility(View.VISIBLE);
        } else {
            target.setVisibility(View.INVISIBLE);
        }
        // toggle the flag for the next iteration
        owner.showTimeOnNextBlink = !owner.showTimeOnNextBlink;
    }
}

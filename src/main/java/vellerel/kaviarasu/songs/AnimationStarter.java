package vellerel.kaviarasu.songs;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Starts animations on a target view while keeping a weak reference to the view.
 */
final class AnimationStarter implements Runnable {
    /**
     * The reference is weak so a posted starter does not keep the view alive. By the time run is
     * called the view may already be collected.
     */
    private final WeakReference viewRef;
    private final Animation animation;

    /**
     * Creates a new AnimationStarter for the given view and animation.
     *
     * @param view the view to start the animation on
     * @param anim the animation to apply to the view
     */
    public AnimationStarter(View view, Animation anim) {
        this.viewRef = new WeakReference(view);
        this.animation = anim;
    }

    /**
     * Runs the animation on the target view if it is still available and not gone.
     */
    @Override
    public final void run() {
        View view = (View)this.viewRef.get();
        // The start is skipped if the view was collected, the animation is null or the view is
        // gone. An invisible view still gets the animation.
        if ((view != null) && (this.animation != null) && (view.getVisibility() != View.GONE)) {
            view.startAnimation(this.animation);
        }
    }
}

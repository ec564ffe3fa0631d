/*
 * Checks the small pieces around the playlist screen: the action bar title after launch,
 * ActivityLauncher's start by screen name, and IconLoader's fetch, cache and recycle path. The
 * icon test drives the loader's own thread and request queue directly rather than through a
 * screen, then watches the view until a drawable arrives.
 */
package vellerel.kaviarasu.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlueTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void screenStartsWithItsTitleInTheActionBar() {
        Device device = new Device();
        // The first line of describe holds the action bar title.
        assertTrue(device.describe(device.launch()).startsWith("title: Songs\n"));
    }

    @Test
    public void launchByNameStartsTheScreenOnTop() {
        Audio127924 activity = new Device().launch();
        // A known screen name starts that activity with FLAG_ACTIVITY_CLEAR_TOP, which clears the
        // activities above an existing instance.
        ActivityLauncher.launchActivityByName(activity, "Audio127924", "Songs");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Audio127924.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Neither an unknown name nor a class that is not a screen starts anything, so the queue
        // stays empty.
        ActivityLauncher.launchActivityByName(activity, "NoSuchScreen", "None");
        ActivityLauncher.launchActivityByName(activity, "Playlist", "Not a screen");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Asks the loader for an icon into a view tagged 7 and waits for the main looper to deliver it. */
    private static ImageView load(IconLoader loader, int position) {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The tag matches the 7 given to SoftDrawableTarget; the test later finds it cleared once
        // the icon is delivered.
        view.setTag(7);
        IconRequest request = new IconRequest(loader);
        request.position = position;
        request.callback = new SoftDrawableTarget(view, 7);
        loader.pendingRequests.add(request);
        // A Thread runs only once, so each call starts a new one over the same runnable.
        loader.loaderThread = new Thread(loader.loaderRunnable);
        loader.loaderThread.start();
        // Up to 1000 passes of 10 ms, about ten seconds, pumping the main looper that delivers the
        // drawable.
        for (int i = 0; i < 1000 && view.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return view;
    }

    private static int pixel(ImageView view) {
        // Samples a single pixel, so the icons must be at least 25 pixels on each side.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(24, 24);
    }

    @Test
    public void iconLoaderDeliversTheIconAndThenServesItFromTheCache() {
        IconLoader loader = new IconLoader(new LruIconCache(context), context);
        ImageView view = load(loader, 2);
        int icon2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.activity_000_icon_2).getPixel(24, 24);
        int icon0 = BitmapFactory.decodeResource(context.getResources(), R.drawable.activity_000_icon_0).getPixel(24, 24);
        // The two icons differ at the sampled pixel, so the next check could not pass with the
        // wrong icon.
        assertNotEquals(icon0, icon2);
        assertEquals(icon2, pixel(view));
        assertNull(view.getTag());
        // A cached entry is served ahead of the resource, and it arrives as a BitmapDrawable even
        // though a ColorDrawable was stored, hence the bitmap pixel check.
        loader.cache.putDrawable(2, new ColorDrawable(Color.RED));
        view = load(loader, 2);
        assertEquals(Color.RED, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0));
        // A recycled icon array is obtained again for the next request.
        loader.recycleIcons();
        assertEquals(icon0, pixel(load(loader, 0)));
    }
}

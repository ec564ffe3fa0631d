package vellerel.kaviarasu.songs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the screen shows the three songs and plays one when it is tapped. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsTheSongsAndPlaysATappedOne() {
        Device device = new Device();
        Audio127924 activity = device.launch();
        String screen = device.describe(activity);
        assertTrue(screen, screen.contains("row 0: Morning Song | A bright tone\n"));
        assertTrue(screen, screen.contains("row 1: River Song | A middle tone\n"));
        assertTrue(screen, screen.contains("row 2: Night Song | A low tone\n"));
        assertTrue(screen, screen.contains("buttons: [play]\n"));

        device.step(activity, "tap 1");
        screen = device.describe(activity);
        assertTrue(screen, screen.contains("row 1: River Song | A middle tone [ic_media_play]\n"));
        assertTrue(screen, screen.contains("now playing: River Song\n"));
        assertTrue(screen, screen.contains("buttons: [pause]\n"));
        assertTrue(screen, screen.contains("/ 0:04\n"));
    }
}

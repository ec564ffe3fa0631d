/*
 * Each test gets its own Device with a launched screen, runs steps written as a semicolon list and
 * checks whole lines of the described screen. The expected lines rely on the rows being Morning
 * Song (0:03), River Song (0:04) and Night Song (0:05), in rows 0 to 2.
 */
package vellerel.kaviarasu.songs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The playback controls on the screen, as a user works them. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * JUnit makes a new instance for each test, so each test starts from a fresh device and
     * screen.
     */
    private final Device device = new Device();
    private final Audio127924 activity = device.launch();

    private String after(String steps) {
        // Each step settles inside Device.step, so the screen is described only after the step's
        // work is done.
        for (String step : steps.split(";")) {
            device.step(activity, step);
        }
        return device.describe(activity);
    }

    private static void shows(String screen, String... lines) {
        for (String line : lines) {
            // The trailing newline makes a line match up to its end: "now playing: " matches only
            // when nothing plays.
            assertTrue(line + " in\n" + screen, screen.contains(line + "\n"));
        }
    }

    @Test
    public void tapPlaysPauseBlinksAndPlayResumes() {
        // River Song lasts 4 s; after the tap, the pause button shows in place of play.
        shows(after("tap 1"), "now playing: River Song", "buttons: [pause]", "time: 0:00 / 0:04");
        shows(after("wait 2500"), "time: 0:02 / 0:04");
        shows(after("pause"), "buttons: [play]", "time: 0:02 / 0:04");
        // While paused, the current time blinks: it is hidden 600 ms after the pause and shown
        // again 500 ms later.
        shows(after("wait 600"), "time: (blink) / 0:04");
        shows(after("wait 500"), "time: 0:02 / 0:04");
        shows(after("wait 500;play"), "now playing: River Song", "buttons: [pause]", "time: 0:02 / 0:04");
        shows(after("wait 1000"), "time: 0:03 / 0:04");
    }

    @Test
    public void stopResetsTimeAndPlayStartsOver() {
        // Stop clears now playing and resets the time, which stays at 0:00 while waiting.
        shows(after("tap 1;wait 2500;menu stop"), "now playing: ", "buttons: [play]", "time: 0:00 / 0:04");
        shows(after("wait 1500"), "time: 0:00 / 0:04");
        shows(after("play;wait 1200"), "now playing: River Song", "buttons: [pause]", "time: 0:01 / 0:04");
    }

    @Test
    public void nextAndPreviousChangeTheSongWithinTheList() {
        shows(after("tap 0;wait 1200;next"), "now playing: River Song", "time: 0:00 / 0:04");
        shows(after("prev"), "now playing: Morning Song", "time: 0:00 / 0:03");
        // Previous at the first row has nowhere to go, so Morning Song keeps playing.
        shows(after("prev"), "now playing: Morning Song", "buttons: [pause]");
        // Next at the last row with repeat off keeps Night Song.
        shows(after("tap 2;next"), "now playing: Night Song", "buttons: [pause]");
    }

    @Test
    public void draggingTheSeekBarMovesPlayback() {
        shows(after("tap 1;seek 2500"), "time: 0:02 / 0:04");
        // Read from the same AudioService instance the device bound, not from the screen.
        assertTrue(device.service(AudioService.class).getPosition() >= 2500);
        shows(after("wait 1000"), "time: 0:03 / 0:04", "now playing: River Song");
    }

    @Test
    public void songEndsFollowTheRepeatMode() {
        // Morning Song lasts 3 s, so after 3300 ms playback has moved on to River Song.
        shows(after("tap 0;wait 3300"), "now playing: River Song", "buttons: [pause]");
        // At the end of the last row with repeat off, playback stops.
        shows(after("tap 2;wait 5300"), "now playing: ", "buttons: [play]", "time: 0:00 / 0:05");
        // One repeat click gives repeat one: River Song restarts at 0:00 after its 4 s.
        shows(after("repeat;tap 1;wait 4300"), "now playing: River Song", "buttons: [pause]", "time: 0:00 / 0:04",
                "indicators: ic_indicator_shuffle_off, ic_indicator_repeat_one");
        // A second click gives repeat all: the end of Night Song wraps to Morning Song.
        shows(after("repeat;tap 2;wait 5300"), "now playing: Morning Song", "buttons: [pause]",
                "indicators: ic_indicator_shuffle_off, ic_indicator_repeat_all");
        // Under repeat all, next from the last row wraps too.
        shows(after("tap 2;next"), "now playing: Morning Song");
    }

    @Test
    public void shuffleChangesThePlayOrder() {
        String screen = after("shuffle");
        // After Morning Song comes Night Song only in a shuffled order; each reshuffle may give it.
        for (int i = 0; i < 30 && !screen.contains("Night Song\nbuttons"); i++) {
            // Turning shuffle off and on draws a new order; the loop gives up after 30 draws.
            screen = after("shuffle;shuffle;tap 0;next");
        }
        shows(screen, "now playing: Night Song", "indicators: ic_indicator_shuffle_on, ic_indicator_repeat_off");
        // With shuffle off, the file order returns and River Song follows Morning Song.
        shows(after("shuffle;tap 0;next"), "now playing: River Song",
                "indicators: ic_indicator_shuffle_off, ic_indicator_repeat_off");
    }
}

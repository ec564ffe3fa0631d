/*
 * Robolectric tests that drive AudioService with the same intents a client sends and with taps on
 * a launched Audio127924 screen, through Device helpers. Each action is followed by
 * device.settle() before the assertions run. The assertions read the service's state methods and
 * whole lines of the text that device.describe returns.
 */
package vellerel.kaviarasu.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Collections;

/** The service's rules beyond the controls: pending play, audio focus and errors. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private final Device device = new Device();
    private final AudioService service = device.service(AudioService.class);

    private void play(int index) {
        device.app.startService(new Intent(AudioService.ACTION_PLAY, null, device.app, AudioService.class)
                .putExtra(AudioService.EXTRA_TRACK_INDEX, index));
        device.settle();
    }

    /**
     * Reads the private field named player by reflection to reach its ShadowMediaPlayer; renaming
     * that field breaks these tests.
     */
    private ShadowMediaPlayer player() throws Exception {
        Field field = AudioService.class.getDeclaredField("player");
        field.setAccessible(true);
        return shadowOf((MediaPlayer) field.get(service));
    }

    private static boolean shows(String screen, String line) {
        // The trailing newline makes the match stop where the line ends, so a longer line that
        // starts with the same text does not match.
        return screen.contains(line + "\n");
    }

    @Test
    public void playBeforeAnyPlaylistWaitsForOne() {
        // With no playlist yet, the request is held and the service stays stopped. Launching the
        // screen supplies the playlist, and track 1 then starts.
        play(1);
        assertTrue(service.hasPendingPlay());
        assertTrue(service.isStopped());
        Audio127924 activity = device.launch();
        assertFalse(service.hasPendingPlay());
        assertTrue(service.isPlaying());
        assertTrue(shows(device.describe(activity), "now playing: River Song"));
    }

    @Test
    public void focusLossPausesOrDucksAndRegainingResumesOnlyItsOwnPause() throws Exception {
        Audio127924 activity = device.launch();
        device.step(activity, "tap 0");
        AudioManager audio = (AudioManager) device.app.getSystemService(Context.AUDIO_SERVICE);
        // The listener comes from the focus request made when tap 0 started playback.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        device.settle();
        assertTrue(shows(device.describe(activity), "buttons: [play]"));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        device.settle();
        assertTrue(shows(device.describe(activity), "buttons: [pause]"));

        // Ducking keeps the track playing at volume 0.2. The next GAIN restores volume 1, which is
        // checked here with no settle in between.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        device.settle();
        assertTrue(service.isPlaying());
        assertEquals(0.2f, player().getLeftVolume(), 0.01f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, player().getLeftVolume(), 0.01f);

        device.step(activity, "pause");
        // A later GAIN does not undo a pause the user made; only a pause caused by losing focus
        // resumes.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        device.settle();
        assertTrue(service.isPaused());
    }

    @Test
    public void aTrackThatCannotPlayShowsWhy() throws Exception {
        Audio127924 activity = device.launch();
        AudioItemBuilder lost = new AudioItemBuilder();
        lost.key = "lost.mp3";
        lost.path = "/no/such/lost.mp3";
        lost.title = "Lost Song";
        lost.sourceType = SourceType.FILE;
        // The playlist keeps the screen's owner but holds only a track whose file does not exist,
        // so play(0) fails.
        service.setPlaylist(new Playlist(activity.playlist.owner, Device.FOLDER,
                Collections.singletonList(lost.build())));
        play(0);
        assertTrue(service.isStopped());
        assertTrue(shows(device.describe(activity), "now playing: Unable to play Lost Song"));

        device.step(activity, "tap 2");
        // The shadow fires the error listener as if Night Song had failed while playing.
        player().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        device.settle();
        String screen = device.describe(activity);
        // Passing the screen as the message prints all of it when the check fails.
        assertTrue(screen, shows(screen, "now playing: Unable to play Night Song"));
        assertTrue(shows(screen, "buttons: [play]"));
    }
}

package vellerel.kaviarasu.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongListTest {
    private static final String SONGS = "row 0: Morning Song | A bright tone\nrow 1: River Song | A middle tone\n"
            + "row 2: Night Song | A low tone\n";
    private static final String CHANGED = "row 0: Changed Song | A bright tone\n";
    private final File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Audio127924_playlist.json");

    /** Renames the first song inside the saved file, keeping its age. */
    private void changeSavedTitle() throws Exception {
        long modified = saved.lastModified();
        Files.writeString(saved.toPath(), Files.readString(saved.toPath()).replace("Morning Song", "Changed Song"));
        saved.setLastModified(modified);
    }

    @Test
    public void freshStartListsTheSongsOfTheArrays() {
        Device device = new Device();
        assertTrue(device.describe(device.launch()).contains(SONGS));
    }

    @Test
    public void restartShowsTheSavedList() throws Exception {
        Device device = new Device();
        ActivityController<Audio127924> controller = Robolectric.buildActivity(Audio127924.class).setup();
        device.settle();
        controller.pause().stop();
        device.settle();
        changeSavedTitle();
        controller.restart().start().resume();
        device.settle();
        assertTrue(device.describe(controller.get()).contains(CHANGED));
    }

    @Test
    public void refreshExpandsTheListAgain() throws Exception {
        new Device().launch();
        changeSavedTitle();
        Device device = new Device();
        Audio127924 activity = device.launch();
        assertTrue(device.describe(activity).contains(CHANGED));
        device.step(activity, "menu refresh");
        assertTrue(device.describe(activity).contains(SONGS));
    }

    @Test
    public void oldOrUnreadableSavedFileIsNotUsed() throws Exception {
        new Device().launch();
        changeSavedTitle();
        saved.setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        Device device = new Device();
        assertTrue(device.describe(device.launch()).contains(SONGS));
        Files.writeString(saved.toPath(), "{\"tracks\": 3}");
        device = new Device();
        assertTrue(device.describe(device.launch()).contains(SONGS));
    }

    @Test
    public void failedExpansionReportsItsError() {
        Device device = new Device();
        Audio127924 activity = device.launch();
        device.app.startService(new Intent("vellerel.kaviarasu.songs.Audio127924.PlaylistManager.action.EXPAND",
                null, device.app, Audio127924_PlaylistManager.class));
        device.settle();
        assertEquals(CacheError.ERROR_EXPANDING, Audio127924_PlaylistManager.getStatus(device.app));
        List<Intent> sent = shadowOf(device.app).getBroadcastIntents();
        Intent error = sent.get(sent.size() - 1);
        assertEquals("vellerel.kaviarasu.songs.Audio127924.PlaylistManager.broadcast.ERROR", error.getAction());
        assertEquals("ERROR_EXPANDING", error.getStringExtra("vellerel.kaviarasu.songs.PlaylistManager.extra.STATUS"));
        assertTrue(device.describe(activity).contains(SONGS));
    }
}

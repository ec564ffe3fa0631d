package vellerel.kaviarasu.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Setting a track as a phone sound, sharing what is played, going to it, and the About dialog. */
@RunWith(RobolectricTestRunner.class)
public class SoundShareAboutTest {
    /** The device's media store: keeps what is inserted. */
    public static class Media extends ContentProvider {
        final Map<Uri, ContentValues> rows = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Uri row = ContentUris.withAppendedId(uri, rows.size() + 1);
            rows.put(row, values);
            return row;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Device device = new Device();
    private final Media media = Robolectric.setupContentProvider(Media.class, "media");

    /** Starts the service as Audio127924.setAsSound does; returns its broadcast. */
    private Intent setAsSound(AudioItem item, String folder, int type) {
        Intent intent = new Intent(device.app, SetRingtoneService.class);
        intent.putExtra(SetRingtoneService.EXTRA_AUDIO_ITEM, item);
        intent.putExtra(SetRingtoneService.EXTRA_AUDIO_FOLDER, folder);
        intent.putExtra(SetRingtoneService.EXTRA_RINGTONE_TYPE, type);
        device.app.startService(intent);
        device.settle();
        List<Intent> sent = shadowOf(device.app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private static AudioItem file(String path) {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.key = path;
        builder.title = "Mine";
        builder.sourceType = SourceType.FILE;
        return builder.build();
    }

    private void assertDefault(int type, String directory, String name, String flag) {
        File copy = new File(Environment.getExternalStoragePublicDirectory(directory), name);
        assertEquals(new File("src/main/assets/" + Device.FOLDER + "/" + name).length(), copy.length());
        ContentValues row = media.rows.get(RingtoneManager.getActualDefaultRingtoneUri(device.app, type));
        assertEquals(copy.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(row.getAsBoolean(flag));
    }

    @Test
    public void assetOrLocalFileBecomesTheDefaultSound() throws Exception {
        Audio127924 activity = device.launch();
        Intent sent = setAsSound(activity.playlist.getTrack(0), activity.playlist.getFolder(),
                RingtoneManager.TYPE_RINGTONE);
        assertEquals(SetRingtoneService.ACTION_RINGTONE_SET, sent.getAction());
        assertEquals("Morning Song", sent.getStringExtra(SetRingtoneService.EXTRA_TITLE));
        assertDefault(RingtoneManager.TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES, "track_01.mp3",
                MediaStore.Audio.AudioColumns.IS_RINGTONE);

        File local = new File(temp.getRoot(), "track_03.mp3");
        Files.copy(new File("src/main/assets/" + Device.FOLDER + "/track_03.mp3").toPath(), local.toPath());
        setAsSound(file(local.getPath()), null, RingtoneManager.TYPE_ALARM);
        assertDefault(RingtoneManager.TYPE_ALARM, Environment.DIRECTORY_ALARMS, "track_03.mp3",
                MediaStore.Audio.AudioColumns.IS_ALARM);
    }

    @Test
    public void missingFileBroadcastsAnError() {
        Intent sent = setAsSound(file(temp.getRoot() + "/gone.mp3"), null, RingtoneManager.TYPE_NOTIFICATION);
        assertEquals(SetRingtoneService.ACTION_ERROR, sent.getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(device.app, RingtoneManager.TYPE_NOTIFICATION));
    }

    private String sharedText() {
        Intent send = shadowOf(device.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shareSendsWhatIsListenedTo() {
        Audio127924 activity = device.launch();
        device.step(activity, "context 0 share");
        assertEquals("Listening to Morning Song", sharedText());
        device.step(activity, "menu share");
        assertEquals("Listening to Songs", sharedText());
        device.step(activity, "tap 2");
        device.step(activity, "menu share");
        assertEquals("Listening to Night Song", sharedText());
    }

    @Test
    public void goToCurrentTrackShowsItsRowOrSaysThereIsNone() {
        Audio127924 activity = device.launch();
        device.step(activity, "menu goto_current_track");
        assertTrue(ShadowToast.showedToast("No current track"));

        ShadowToast.reset();
        device.step(activity, "tap 1");
        activity.getListView().setSelection(0);
        device.step(activity, "menu goto_current_track");
        assertEquals(1, activity.getListView().getSelectedItemPosition());
        assertFalse(ShadowToast.showedToast("No current track"));
    }

    @Test
    public void aboutShowsNameVersionAndBuildAndItsLogoOpensTheDeveloperPage() {
        Audio127924 activity = device.launch();
        device.step(activity, "menu about");
        String screen = device.describe(activity);
        assertTrue(screen, screen.contains("dialog: About Songs; Version 1.0; "));
        assertTrue(screen, screen.contains("; Build 4.6.2/336; "));
        ShadowDialog.getLatestDialog().findViewById(R.id.andromo_logo).performClick();
        Intent view = shadowOf(device.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://developer.example/apps", view.getDataString());
    }
}

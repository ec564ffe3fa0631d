/*
 * Runs each request on IntentService's worker thread, one intent at a time, and reads the track,
 * its asset folder and the sound type from the extras. The three steps must run in order: the copy
 * gives the file path that MediaStore registers, and the content URI from register is what
 * RingtoneManager stores as the default. An IOException or RuntimeException in any step skips the
 * steps after it and becomes the ERROR broadcast, which carries the exception's message.
 */
package vellerel.kaviarasu.songs;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Makes a track the phone's default ringtone, notification or alarm sound: copies it to the
 * shared folder for that sound type, registers it with MediaStore and sets it through
 * RingtoneManager. The outcome is broadcast as RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    /**
     * EXTRA_RINGTONE_TYPE is used both ways: it is read from the request and echoed in
     * RINGTONE_SET. EXTRA_TITLE and EXTRA_MESSAGE appear only in results.
     */
    static final String EXTRA_AUDIO_ITEM = "vellerel.kaviarasu.songs.SetRingtoneService.AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = "vellerel.kaviarasu.songs.SetRingtoneService.AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = "vellerel.kaviarasu.songs.SetRingtoneService.RINGTONE_TYPE";
    static final String EXTRA_TITLE = "vellerel.kaviarasu.songs.SetRingtoneService.TITLE";
    static final String EXTRA_MESSAGE = "vellerel.kaviarasu.songs.SetRingtoneService.MESSAGE";
    static final String ACTION_RINGTONE_SET = "vellerel.kaviarasu.songs.SetRingtoneService.RINGTONE_SET";
    static final String ACTION_ERROR = "vellerel.kaviarasu.songs.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // Any value other than TYPE_NOTIFICATION or TYPE_ALARM is copied to the ringtones folder
        // by directoryName.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        Intent result;
        try {
            File file = copyToSoundFolder(item, folder, type);
            Uri uri = register(file, item.getTitle(), type);
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            result = new Intent(ACTION_RINGTONE_SET);
            result.putExtra(EXTRA_RINGTONE_TYPE, type);
            result.putExtra(EXTRA_TITLE, item.getTitle());
        } catch (IOException | RuntimeException e) {
            // SecurityException, for one, when the app may not write to storage or settings.
            result = new Intent(ACTION_ERROR);
            // String.valueOf turns a null message into the text "null", so the extra is always
            // set.
            result.putExtra(EXTRA_MESSAGE, String.valueOf(e.getMessage()));
        }
        // A receiver's filter must list CATEGORY_DEFAULT for this broadcast to match it.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(result);
    }

    /** Copies the asset (inside folder) or local file to the shared folder for the sound type. */
    private File copyToSoundFolder(AudioItem item, String folder, int type) throws IOException {
        String uri = item.getUri();
        File directory = Environment.getExternalStoragePublicDirectory(directoryName(type));
        // The mkdirs result is not checked; a folder that cannot be used shows up as an
        // IOException from FileOutputStream below.
        directory.mkdirs();
        // The copy is named after the last part of the track's path, so copying the same track
        // again overwrites the earlier file.
        File target = new File(directory, new File(uri).getName());
        InputStream in;
        if (item.isAsset()) {
            in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
        } else {
            in = new FileInputStream(uri);
        }
        // Both streams close even on failure; if the FileOutputStream cannot open, the input that
        // is already open is still closed.
        try (InputStream input = in; OutputStream output = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                // Only count bytes are written, because the last read usually fills just part of
                // the buffer.
                output.write(buffer, 0, count);
            }
        }
        return target;
    }

    /** Adds the file to MediaStore as a sound of the given type and returns its content URI. */
    private Uri register(File file, String title, int type) throws IOException {
        String path = file.getAbsolutePath();
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title);
        // Falls back to audio/mpeg when the file name gives no known type.
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
        // For each of the three known types, exactly one of these flags is true.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
        // A row left by an earlier copy of the same file is replaced.
        getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=?",
                new String[] { path });
        // A null URI means the row was not added; throwing sends the failure to the ERROR
        // broadcast.
        Uri uri = getContentResolver().insert(contentUri, values);
        if (uri == null) {
            throw new IOException("MediaStore did not register " + path);
        }
        return uri;
    }

    private static String directoryName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case RingtoneManager.TYPE_ALARM:
                return Environment.DIRECTORY_ALARMS;
            default:
                return Environment.DIRECTORY_RINGTONES;
        }
    }
}

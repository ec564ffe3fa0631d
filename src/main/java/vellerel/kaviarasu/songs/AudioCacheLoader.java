package vellerel.kaviarasu.songs;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;

/**
 * Reads the AudioCacheMap that AudioCacheSaver wrote to the file FILENAME in the app's files, one
 * request at a time. Answers with LOADED, carrying FILENAME and the map as AUDIO_CACHE, or with
 * ERROR, carrying FILENAME, when the file cannot be read. A file that does not exist yet loads as
 * an empty map, so the cache service learns the file name it is to save to.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FILENAME");
        Intent broadcast = new Intent("vellerel.kaviarasu.songs.AudioCacheLoader.broadcast.ERROR");
        try {
            File file = getFileStreamPath(fileName);
            AudioCacheMap cache = file.exists()
                    ? AudioCacheMap.fromJson(TextReader.read(new FileInputStream(file))) : new AudioCacheMap();
            broadcast = new Intent("vellerel.kaviarasu.songs.AudioCacheLoader.broadcast.LOADED");
            broadcast.putExtra("vellerel.kaviarasu.songs.extra.AUDIO_CACHE", cache);
        } catch (Exception e) {
            // An unreadable or malformed file, or a missing or invalid name, is reported as ERROR.
        }
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("vellerel.kaviarasu.songs.extra.FILENAME", fileName);
        sendBroadcast(broadcast);
    }
}

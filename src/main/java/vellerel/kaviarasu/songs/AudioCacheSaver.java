package vellerel.kaviarasu.songs;

import android.app.IntentService;
import android.content.Intent;

import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes the AudioCacheMap passed as AUDIO_CACHE, as JSON, to the file FILENAME in the app's
 * files, one request at a time. Answers with a SAVED or ERROR broadcast that carries FILENAME.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("vellerel.kaviarasu.songs.extra.AUDIO_CACHE");
        String result = "vellerel.kaviarasu.songs.AudioCacheSaver.broadcast.ERROR";
        if (fileName != null && fileName.length() > 0 && cache != null) {
            try {
                Writer writer = new OutputStreamWriter(openFileOutput(fileName, MODE_PRIVATE), "UTF-8");
                try {
                    writer.write(cache.toJson());
                } finally {
                    writer.close();
                }
                result = "vellerel.kaviarasu.songs.AudioCacheSaver.broadcast.SAVED";
            } catch (Exception e) {
                // Any failure to write, including a name that is not a plain file name, is
                // reported as ERROR.
            }
        }
        Intent broadcast = new Intent(result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("vellerel.kaviarasu.songs.extra.FILENAME", fileName);
        sendBroadcast(broadcast);
    }
}

package vellerel.kaviarasu.songs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles results from AudioCacheSaver for the file in savingFileName. Broadcasts for other files
 * are ignored.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("vellerel.kaviarasu.songs.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String path = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FILENAME");
            if (path != null) {
                if (path.equals(this.service.savingFileName)) {
                    this.service.broadcastSaved(path);
                    this.service.saving = false;
                    // The saving state is cleared before a pending load starts, so a later save of
                    // the same file is not skipped as a duplicate.
                    this.service.savingFileName = "";
                    // Every outcome, including cancel and error, releases the pending load. A
                    // failed save therefore does not block switching to another cache file.
                    if (!(this.service.pendingFileName == null || this.service.pendingFileName.length() <= 0)) {
                        this.service.startLoading(this.service.pendingFileName);
                        this.service.pendingFileName = "";
                    }
                }
            }
        } else if ("vellerel.kaviarasu.songs.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String path = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FILENAME");
            if (path != null) {
                if (path.equals(this.service.savingFileName)) {
                    this.service.broadcastCancelled(path);
                    this.service.saving = false;
                    this.service.savingFileName = "";
                    if (!(this.service.pendingFileName == null || this.service.pendingFileName.length() <= 0)) {
                        this.service.startLoading(this.service.pendingFileName);
                        this.service.pendingFileName = "";
                    }
                }
            }
        } else if ("vellerel.kaviarasu.songs.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String path = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FILENAME");
            if (path != null) {
                if (path.equals(this.service.savingFileName)) {
                    this.service.broadcastErrorNoFile();
                    this.service.saving = false;
                    this.service.savingFileName = "";
                    if (!(this.service.pendingFileName == null || this.service.pendingFileName.length() <= 0)) {
                        this.service.startLoading(this.service.pendingFileName);
                        this.service.pendingFileName = "";
                    }
                }
            }
        }
    }
}

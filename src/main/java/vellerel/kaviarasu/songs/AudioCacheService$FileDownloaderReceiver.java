package vellerel.kaviarasu.songs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns FileDownloader broadcasts into cache state changes and service broadcasts. onDestroy
 * unregisters it before the cache is cleared.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("vellerel.kaviarasu.songs.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String key = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FROM_URI");
            // Events are applied only for a non-empty URI that the cache reports as playable. All
            // others are ignored.
            if (key != null && key.length() > 0 && this.service.cache.isPlayable(key)) {
                String path = intent.getStringExtra("vellerel.kaviarasu.songs.extra.TO_PATH");
                this.service.cache.setState(key, CacheState.DOWNLOADING);
                this.service.broadcastDownloading(key, path);
            }
        }
        if ("vellerel.kaviarasu.songs.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String key = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FROM_URI");
            if (key != null && key.length() > 0 && this.service.cache.isPlayable(key)) {
                String path = intent.getStringExtra("vellerel.kaviarasu.songs.extra.TO_PATH");
                // Flagging the entry marks its file as present in the cache.
                this.service.cache.setFlag(key, true);
                this.service.cache.setState(key, CacheState.DOWNLOADED);
                this.service.broadcastDownloaded(key, path, intent.getBooleanExtra("vellerel.kaviarasu.songs.extra.AUTOPLAY", false));
            }
        } else if ("vellerel.kaviarasu.songs.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String key = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FROM_URI");
            if (key != null && key.length() > 0 && this.service.cache.isPlayable(key)) {
                // A cancel only updates the state. This receiver sends no broadcast of its own for
                // it.
                this.service.cache.setState(key, CacheState.CANCELLED);
            }
        } else if ("vellerel.kaviarasu.songs.FileDownloader.broadcast.ERROR".equals(action)) {
            String key = intent.getStringExtra("vellerel.kaviarasu.songs.extra.FROM_URI");
            if (key != null && key.length() > 0 && this.service.cache.isPlayable(key)) {
                this.service.cache.setState(key, CacheState.ERROR);
                String message = intent.getStringExtra("vellerel.kaviarasu.songs.extra.ERROR_MESSAGE");
                // With no message, the error is sent with an empty FILE. Otherwise the message
                // text is passed to broadcastError.
                if (message == null || message.length() <= 0) {
                    this.service.broadcastErrorNoFile();
                } else {
                    this.service.broadcastError(message);
                }
            }
        }
    }
}

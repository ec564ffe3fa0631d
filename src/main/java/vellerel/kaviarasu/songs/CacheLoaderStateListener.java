/*
 * Forwards each cache state change to the receiver's service. It broadcasts the status change
 * first, then tells the service's own listener if one is set.
 */
package vellerel.kaviarasu.songs;

final class CacheLoaderStateListener implements StateListener {
    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    CacheLoaderStateListener(AudioCacheService.AudioCacheLoaderReceiver audioCacheLoaderReceiver) {
        this.receiver = audioCacheLoaderReceiver;
    }

    public final void onStateChanged(String key, CacheState state) {
        this.receiver.service.broadcastStatusChange(key, state);
        if (this.receiver.service.listener != null) {
            this.receiver.service.listener.onStateChanged(key, state);
        }
    }
}

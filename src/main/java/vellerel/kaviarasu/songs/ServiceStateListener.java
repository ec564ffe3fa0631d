/*
 * Relays each cache state change from the service: it broadcasts the change, then passes it to the
 * service's listener if one is set.
 */
package vellerel.kaviarasu.songs;

final class ServiceStateListener implements StateListener {
    final AudioCacheService service;

    ServiceStateListener(AudioCacheService service) {
        this.service = service;
    }

    public final void onStateChanged(String key, CacheState state) {
        this.service.broadcastStatusChange(key, state);
        if (this.service.listener != null) {
            this.service.listener.onStateChanged(key, state);
        }
    }
}

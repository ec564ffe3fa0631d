/*
 * Handles the outcome of deleting a cached file. On success, it clears the key's flag, sets its
 * state to READY and broadcasts the deletion with the key and name. On failure, it broadcasts an
 * error message that names the file.
 */
package vellerel.kaviarasu.songs;

final class DeleteResultListener implements DeleteCallback {
    final AudioCacheService service;
    final String key;
    final String name;

    DeleteResultListener(AudioCacheService service, String key, String name) {
        this.service = service;
        this.key = key;
        this.name = name;
    }

    public final void onDeleteResult(boolean value) {
        if (value) {
            // The flag and state are updated before the broadcast, so anything reacting to it
            // finds the entry already reset.
            this.service.cache.setFlag(this.key, false);
            this.service.cache.setState(this.key, CacheState.READY);
            this.service.broadcastDeleted(this.key, this.name);
            return;
        }
        this.service.broadcastErrorMessage(this.key, this.service.getString(R.string.unable_to_delete_file, new Object[]{this.name}));
    }
}

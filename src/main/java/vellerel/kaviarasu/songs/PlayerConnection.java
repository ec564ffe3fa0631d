package vellerel.kaviarasu.songs;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * PlayerConnection listens to service connections for the audio service.
 * It keeps the Audio127924 activity in sync with the AudioService that
 * controls playback.
 */
final class PlayerConnection implements ServiceConnection {

    /** Reference to the outer Audio127924 instance. */
    final Audio127924 owner;

    PlayerConnection(Audio127924 audio) {
        this.owner = audio;
    }

    /**
     * Called when the audio service is bound.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Get the AudioService from the binder
        ServiceBinder serviceBinder = (ServiceBinder) binder;
        // The cast assumes the bound service hands back a ServiceBinder that wraps an
        // AudioService.
        AudioService service = (AudioService) serviceBinder.getService();

        // Store the service reference
        this.owner.audioService = service;
        // The service and the connected flag are set first, so every step below sees the bound
        // service.
        this.owner.serviceConnected = true;

        this.owner.updateSeekBar();

        // Picks up a pause that was already in effect before this connection was made.
        if (service.getState() == PlaybackState.Paused) {
            this.owner.startBlinking();
        }

        // Sync playlist with service
        if (this.owner.playlist != null && this.owner.audioService != null) {
            // Fetch the playlist from the service
            Playlist serviceList = service.getPlaylist();

            // If the service has no playlist, hand it the activity's playlist
            if (serviceList == null || serviceList.size() == 0) {
                // If the service has no playlist or an empty one, it takes the activity's playlist
                // and is prepared and moved to the activity's current track.
                service.setPlaylist(this.owner.playlist);
                service.prepare();
                service.setCurrentIndex(this.owner.playlist.getCurrentIndex());
            } else {
                // Otherwise take over the service's playlist if it differs
                boolean changed = this.owner.playlist.differsFrom(serviceList);
                // If the two lists differ, the service's playlist wins: the activity and its
                // adapter switch to it.
                if (changed) {
                    this.owner.playlist = serviceList;
                    service.prepare();
                    service.setCurrentIndex(this.owner.playlist.getCurrentIndex());
                    PlaylistAdapter adapter = (PlaylistAdapter) this.owner.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            }

            // Pending sync runs only when the activity has a playlist; it clears pendingSync.
            if (this.owner.pendingSync) {
                this.owner.applyPendingSync();
            }
        }

        // The play button is updated on every connect, whether or not a playlist was synced.
        this.owner.updatePlayPauseButtons(this.owner.audioService.isPlaying());
    }

    /**
     * Called when the audio service is unbound.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared, so audioService still refers to the old service after a
        // disconnect.
        this.owner.serviceConnected = false;
    }
}

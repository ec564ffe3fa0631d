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
        Audio127924.onPlayerBound();

        AudioService audioService = this.owner.audioService;
        // Picks up a pause that was already in effect before this connection was made.
        if (audioService.getPlayState() == PlayState.Paused) {
            Audio127924.onPlaybackPaused(this.owner);
        }

        // Sync playlist with service
        if (this.owner.playlist != null && this.owner.audioService != null) {
            // Fetch the playlist from the service
            AudioService audioService2 = this.owner.audioService;
            Playlist serviceList = audioService2.getPlaylist();

            // If the service has no playlist, hand it the activity's playlist
            if (serviceList == null || serviceList.size() == 0) {
                // If the service has no playlist or an empty one, it takes the activity's playlist
                // and is prepared and moved to the activity's current track.
                audioService2.setPlaylist(this.owner.playlist);
                audioService2.prepare();
                int pos = Audio127924.currentTrackIndex();
                audioService2.setCurrentIndex(pos);
            } else {
                // Otherwise take over the service's playlist if it differs
                boolean changed = this.owner.playlist.differsFrom(serviceList);
                // If the two lists differ, the service's playlist wins: the activity and its
                // adapter switch to it.
                if (changed) {
                    this.owner.playlist = serviceList;
                    audioService2.prepare();
                    int pos2 = Audio127924.currentTrackIndex();
                    audioService2.setCurrentIndex(pos2);
                    int position = Audio127924.currentTrackIndex();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.owner.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            }

            int currentPos = Audio127924.currentTrackIndex();
            // Pending sync runs only when the activity has a playlist, and applyPendingSync always
            // comes before finishPendingSync.
            if (this.owner.pendingSync) {
                Audio127924.applyPendingSync(this.owner);
                Audio127924.finishPendingSync(this.owner);
            }
        }

        // The play button is updated on every connect, whether or not a playlist was synced.
        Audio127924.updatePlayButton(this.owner);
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

package vellerel.kaviarasu.songs;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;

/**
 * The app's player: plays the tracks of the Playlist it is handed with a MediaPlayer, takes its
 * commands as action intents and reports its state, position, track and errors as broadcasts.
 * Every state change is also written to the playlist, which the list rows read.
 */
public class AudioService extends Service implements FocusListener {
    static final String ACTION_START = "vellerel.kaviarasu.songs.audio.action.START";
    static final String ACTION_PLAY = "vellerel.kaviarasu.songs.audio.action.PLAY";
    static final String ACTION_PAUSE = "vellerel.kaviarasu.songs.audio.action.PAUSE";
    static final String ACTION_STOP = "vellerel.kaviarasu.songs.audio.action.STOP";
    static final String ACTION_PREVIOUS = "vellerel.kaviarasu.songs.audio.action.PREVIOUS";
    static final String ACTION_NEXT = "vellerel.kaviarasu.songs.audio.action.NEXT";
    static final String EXTRA_TRACK_INDEX = "vellerel.kaviarasu.songs.extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = "vellerel.kaviarasu.songs.extra.PLAYER_TYPE";

    private static final String BROADCAST = "vellerel.kaviarasu.songs.broadcast.";
    private static final String EXTRA = "vellerel.kaviarasu.songs.extra.";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private AudioFocusHelper focusHelper;
    private Playlist playlist;
    /** The track last loaded into the player, or null before the first. */
    private AudioItem currentTrack;
    private PlaybackState state = PlaybackState.Stopped;
    /** A PLAY that came before any playlist, and the index it asked for. */
    private boolean pendingPlay;
    private int pendingIndex = -1;
    /**
     * Set when a loss of focus paused playback, so regaining focus resumes it; the user's own
     * play, pause or stop turns it off through setAutoResume(false).
     */
    private boolean autoResume;

    @Override
    public void onCreate() {
        super.onCreate();
        focusHelper = new AudioFocusHelper(this, this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // START only brings the service up for binding.
        if (ACTION_PLAY.equals(action)) {
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
            if (playlist == null) {
                pendingPlay = true;
                pendingIndex = index;
            } else {
                playIndex(index);
            }
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            if (currentTrack != null) {
                stop(currentTrack.getUri());
            }
        } else if (ACTION_NEXT.equals(action)) {
            if (playlist != null && playlist.moveToNext(AdvanceMode.MANUAL)) {
                load(playlist.getCurrentIndex());
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null && playlist.moveToPrevious()) {
                load(playlist.getCurrentIndex());
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
        }
        focusHelper.abandonFocus();
        super.onDestroy();
    }

    String getPlayAction() {
        return ACTION_PLAY;
    }

    String getPauseAction() {
        return ACTION_PAUSE;
    }

    String getStopAction() {
        return ACTION_STOP;
    }

    String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    String getNextAction() {
        return ACTION_NEXT;
    }

    Playlist getPlaylist() {
        return playlist;
    }

    /** Takes the playlist to play; a PLAY that was waiting for one is carried out now. */
    void setPlaylist(Playlist list) {
        playlist = list;
        if (list != null && pendingPlay) {
            pendingPlay = false;
            playIndex(pendingIndex);
        }
    }

    /**
     * The playlist was changed or replaced: its current index is moved back to the loaded track
     * and it takes the player's state.
     */
    void notifyPlaylistChanged() {
        if (playlist == null) {
            return;
        }
        if (hasTrack()) {
            int index = playlist.indexOf(currentTrack);
            if (index == -1) {
                index = playlist.indexOfUri(currentTrack.getUri());
            }
            if (index != -1) {
                playlist.setCurrentIndex(index);
            }
        }
        playlist.setPlaybackState(state);
    }

    /** Makes the player ready to take tracks from the handed playlist. */
    void prepare() {
        if (player == null) {
            player = createPlayer();
        }
    }

    void setCurrentIndex(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
    }

    PlaybackState getState() {
        return state;
    }

    String getNowPlayingText() {
        return currentTrack != null && currentTrack.getTitle() != null ? currentTrack.getTitle() : "";
    }

    AudioItem getCurrentTrack() {
        return currentTrack;
    }

    /** The playback position in ms, or -1 without a prepared track. */
    int getPosition() {
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    /** The track's length in ms, or -1 without a prepared track. */
    int getDuration() {
        return isPrepared() ? player.getDuration() : -1;
    }

    /** True while a track is loaded: preparing, playing or paused. */
    boolean hasTrack() {
        return state != PlaybackState.Stopped;
    }

    boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /** True while the loaded track comes over the network. */
    boolean isStreaming() {
        return hasTrack() && !currentTrack.getSourceType().isLocal();
    }

    boolean hasPendingPlay() {
        return pendingPlay;
    }

    RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    PlayMode getPlayMode() {
        return playlist != null ? playlist.getPlayMode() : PlayMode.SEQUENTIAL;
    }

    /** Moves playback to ms and tells the receivers the new position. */
    void seekTo(int ms) {
        if (isPrepared()) {
            player.seekTo(ms);
            Intent intent = broadcastIntent("POSITION_CHANGED");
            intent.putExtra(EXTRA + "SEEK_POSITION", ms);
            sendBroadcast(intent);
        }
    }

    void setPosition(int ms) {
        if (isPrepared()) {
            player.seekTo(ms);
        }
    }

    void setAutoResume(boolean on) {
        autoResume = on;
    }

    /**
     * Plays the playlist's track with this URI, resuming it when it is the paused current track.
     * Does nothing when the playlist no longer holds it.
     */
    void play(String uri) {
        if (playlist != null) {
            int index = playlist.indexOfUri(uri);
            if (index != -1) {
                playIndex(index);
            }
        }
    }

    /** Stops playback when the track with this URI is still the loaded one; position goes to 0. */
    void stop(String uri) {
        if (currentTrack == null || !currentTrack.getUri().equals(uri)) {
            return;
        }
        if (player != null) {
            player.reset();
        }
        focusHelper.abandonFocus();
        setState(PlaybackState.Stopped);
    }

    @Override
    public void onFocusLost(boolean mayDuck) {
        if (state != PlaybackState.Playing) {
            return;
        }
        if (mayDuck) {
            player.setVolume(0.2f, 0.2f);
        } else {
            player.pause();
            autoResume = true;
            setState(PlaybackState.Paused);
        }
    }

    @Override
    public void onFocusGained() {
        if (player != null) {
            player.setVolume(1.0f, 1.0f);
        }
        if (autoResume && state == PlaybackState.Paused) {
            autoResume = false;
            // Posted so the resume runs after the focus change has been handled.
            handler.post(new PlayRunnable(this, currentTrack.getUri()));
        }
    }

    /** Plays track index, or the current track (else the first) when index names none. */
    private void playIndex(int index) {
        if (!playlist.hasTrack(index)) {
            index = playlist.hasTrack(playlist.getCurrentIndex()) ? playlist.getCurrentIndex() : 0;
        }
        if (!playlist.hasTrack(index)) {
            return;
        }
        if (state == PlaybackState.Paused && playlist.isCurrentTrack(index)
                && playlist.getTrack(index).isSameAs(currentTrack)) {
            focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN);
            player.start();
            setState(PlaybackState.Playing);
        } else {
            load(index);
        }
    }

    /** Loads track index into the player and prepares it; it starts once prepared. */
    private void load(int index) {
        AudioItem track = playlist.getTrack(index);
        if (track == null) {
            return;
        }
        playlist.setCurrentIndex(index);
        currentTrack = track;
        prepare();
        player.reset();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            setDataSource(track);
        } catch (IOException | RuntimeException e) {
            player.reset();
            setState(PlaybackState.Stopped);
            broadcastError(track);
            return;
        }
        setState(PlaybackState.Preparing);
        sendBroadcast(broadcastIntent("TRACK_CHANGED"));
        Intent intent = broadcastIntent("NOW_PLAYING_TEXT_CHANGED");
        intent.putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText());
        sendBroadcast(intent);
        player.prepareAsync();
    }

    private void setDataSource(AudioItem track) throws IOException {
        switch (track.getSourceType()) {
            case ASSET:
                String folder = playlist.getFolder();
                String name = folder == null || folder.length() == 0
                        ? track.getUri() : folder + "/" + track.getUri();
                AssetFileDescriptor afd = getAssets().openFd(name);
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }
                break;
            case FILE:
                String path = track.getPath();
                player.setDataSource(path != null && path.length() > 0 ? path : track.getUri());
                break;
            default:
                player.setDataSource(track.getUri());
                break;
        }
    }

    private MediaPlayer createPlayer() {
        MediaPlayer mp = new MediaPlayer();
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN);
                mp.start();
                setState(PlaybackState.Playing);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playlist != null && playlist.moveToNext(AdvanceMode.AUTOMATIC)) {
                    load(playlist.getCurrentIndex());
                } else {
                    // The reset waits until this callback has returned.
                    handler.post(new StopRunnable(AudioService.this, currentTrack.getUri()));
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                AudioItem track = currentTrack;
                stop(track.getUri());
                // Sent after the stop, whose broadcast clears the title, so the message stays.
                broadcastError(track);
                return true;
            }
        });
        return mp;
    }

    /** True while the player holds a prepared track. */
    private boolean isPrepared() {
        return state == PlaybackState.Playing || state == PlaybackState.Paused;
    }

    private void pause() {
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        }
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (newState == PlaybackState.Playing) {
            // Playing again, by whatever means, ends a pause that focus loss made.
            autoResume = false;
        }
        if (playlist != null) {
            playlist.setPlaybackState(newState);
        }
        Intent intent = broadcastIntent("STATE_CHANGED");
        intent.putExtra(EXTRA + "STATE", newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, 0);
        sendBroadcast(intent);
    }

    private void broadcastError(AudioItem track) {
        Intent intent = broadcastIntent("ERROR");
        intent.putExtra(EXTRA + "ERROR_MESSAGE", getString(R.string.unable_to_play, track.getTitle()));
        sendBroadcast(intent);
    }

    private Intent broadcastIntent(String name) {
        Intent intent = new Intent(BROADCAST + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
}

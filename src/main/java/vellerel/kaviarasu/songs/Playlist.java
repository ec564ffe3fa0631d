package vellerel.kaviarasu.songs;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The tracks of one screen (its owner), the folder their assets are in, the current track and
 * how playback moves through them. The rows keep list order; in shuffle mode a random play order
 * is what next and previous follow.
 */
public final class Playlist {
    private static final Random random = new Random();

    final String owner;
    final String folder;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    /** Track indexes in the order they are played. */
    private int[] order = new int[0];
    private int currentIndex = -1;
    private PlayMode playMode = PlayMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaybackState playbackState = PlaybackState.Stopped;

    Playlist(String owner, String folder, List<AudioItem> tracks) {
        this.owner = owner;
        this.folder = folder;
        setTracks(tracks);
    }

    /** True when the app's track arrays hold songs to expand the playlist from. */
    static boolean isExpandable(Context context) {
        return context.getResources().getStringArray(R.array.Audio127924_track_files).length > 0;
    }

    /** Replaces the tracks; the current index is kept while it still names a track. */
    void setTracks(List<AudioItem> newTracks) {
        tracks.clear();
        tracks.addAll(newTracks);
        if (!hasTrack(currentIndex)) {
            currentIndex = -1;
        }
        order = new int[tracks.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        if (playMode == PlayMode.SHUFFLE) {
            shuffle();
        }
    }

    int size() {
        return tracks.size();
    }

    String getFolder() {
        return folder;
    }

    boolean hasTrack(int index) {
        return index >= 0 && index < tracks.size();
    }

    AudioItem getTrack(int index) {
        return hasTrack(index) ? tracks.get(index) : null;
    }

    String getTrackUri(int index) {
        return hasTrack(index) ? tracks.get(index).getUri() : null;
    }

    AudioItem getCurrentTrack() {
        return getTrack(currentIndex);
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    /** Takes a track index, or -1 for none; any other value is ignored. */
    void setCurrentIndex(int index) {
        if (index == -1 || hasTrack(index)) {
            currentIndex = index;
        }
    }

    boolean isCurrentTrack(int index) {
        return index != -1 && index == currentIndex;
    }

    int indexOf(AudioItem item) {
        return tracks.indexOf(item);
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    PlayMode getPlayMode() {
        return playMode;
    }

    /** Switching to shuffle makes a random play order, switching back restores list order. */
    void setPlayMode(PlayMode mode) {
        if (mode != playMode) {
            playMode = mode;
            if (mode == PlayMode.SHUFFLE) {
                shuffle();
            } else {
                for (int i = 0; i < order.length; i++) {
                    order[i] = i;
                }
            }
        }
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    PlaybackState getPlaybackState() {
        return playbackState;
    }

    void setPlaybackState(PlaybackState state) {
        playbackState = state;
    }

    /** Makes a new random play order that starts with the current track, if there is one. */
    void shuffle() {
        for (int i = order.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int swap = order[i];
            order[i] = order[j];
            order[j] = swap;
        }
        int position = positionOf(currentIndex);
        if (position > 0) {
            order[position] = order[0];
            order[0] = currentIndex;
        }
    }

    boolean hasSameOrder(Playlist other) {
        return other != null && Arrays.equals(order, other.order);
    }

    /**
     * Moves to the next track in play order. A song's end (AdvanceMode.AUTOMATIC) stays on it in
     * ONE_TRACK mode; ALL_TRACKS wraps from the last track to the first; otherwise the end of the
     * list stops.
     *
     * @return false when there is no next track, the current one then stays
     */
    boolean moveToNext(AdvanceMode mode) {
        if (tracks.isEmpty()) {
            return false;
        }
        if (currentIndex == -1) {
            currentIndex = order[0];
        } else if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK) {
            return true;
        } else {
            int position = positionOf(currentIndex) + 1;
            if (position < order.length) {
                currentIndex = order[position];
            } else if (repeatMode == RepeatMode.ALL_TRACKS) {
                currentIndex = order[0];
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves to the previous track in play order; ALL_TRACKS wraps from the first to the last.
     *
     * @return false when there is no previous track, the current one then stays
     */
    boolean moveToPrevious() {
        if (tracks.isEmpty()) {
            return false;
        }
        int position = currentIndex == -1 ? 0 : positionOf(currentIndex) - 1;
        if (position >= 0) {
            currentIndex = order[position];
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = order[order.length - 1];
        } else {
            return false;
        }
        return true;
    }

    /** The same owner's list, whatever its tracks. */
    boolean isSameAs(Playlist other) {
        return other != null && owner.equals(other.owner);
    }

    /** The same owner and the same tracks, by URI, in the same order. */
    boolean matches(Object other) {
        if (!(other instanceof Playlist) || !isSameAs((Playlist) other)) {
            return false;
        }
        Playlist list = (Playlist) other;
        if (list.size() != size()) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            if (!tracks.get(i).isSameAs(list.tracks.get(i))) {
                return false;
            }
        }
        return true;
    }

    boolean differsFrom(Playlist other) {
        return !matches(other);
    }

    private int positionOf(int index) {
        for (int i = 0; i < order.length; i++) {
            if (order[i] == index) {
                return i;
            }
        }
        return -1;
    }
}

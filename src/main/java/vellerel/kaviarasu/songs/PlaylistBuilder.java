package vellerel.kaviarasu.songs;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from the audio assets in one asset folder, each titled by its file name.
 */
final class PlaylistBuilder {
    private final Context context;
    private String path = "";
    private String owner = "";
    private PlayMode playMode = PlayMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;

    PlaylistBuilder(Context context) {
        this.context = context;
    }

    /** The asset folder to list. */
    PlaylistBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    /** Accepted for the callers' chain; building needs only the context. */
    PlaylistBuilder setActivity(Activity activity) {
        return this;
    }

    /** AUTOMATIC, the only mode, is what build() does: the assets are listed there. */
    PlaylistBuilder setLoadMode(LoadMode loadMode) {
        return this;
    }

    PlaylistBuilder setPlayMode(PlayMode playMode) {
        this.playMode = playMode;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    PlaylistBuilder setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    /**
     * Lists the folder's assets whose names guess as an audio type.
     *
     * @return the playlist, or null when the folder cannot be listed
     */
    Playlist build() {
        String[] names;
        try {
            names = context.getAssets().list(path);
        } catch (IOException ex) {
            return null;
        }
        List<AudioItem> items = new ArrayList<AudioItem>();
        if (names != null) {
            for (String name : names) {
                String type = URLConnection.guessContentTypeFromName(name);
                if (type != null && type.startsWith("audio/")) {
                    AudioItemBuilder builder = new AudioItemBuilder();
                    builder.key = name;
                    builder.title = name;
                    builder.path = path + "/" + name;
                    builder.sourceType = SourceType.ASSET;
                    items.add(builder.build());
                }
            }
        }
        Playlist playlist = new Playlist(owner, path, items);
        playlist.setPlayMode(playMode);
        playlist.setRepeatMode(repeatMode);
        return playlist;
    }
}

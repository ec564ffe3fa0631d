/*
 * Runs load, save and expand requests for one playlist on an IntentService worker, one intent at a
 * time, and keeps the playlist and a CacheError status in static volatile fields that the static
 * getters read from other threads. onStartCommand marks the status busy on the calling thread,
 * then onHandleIntent marks it again, dispatches on the action and ends each request by setting a
 * final status and sending a broadcast. SAVE and EXPAND work on the playlist given to setPlaylist
 * and report an error when there is none, while LOAD replaces it only when a file is read. The
 * playlist is stored in the app's files dir as JSON, written by toJson and read back by fromJson.
 */
package vellerel.kaviarasu.songs;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads, saves and expands the Audio127924 playlist on a worker thread. The playlist is kept in a
 * JSON file in the app's files dir; each result goes back as a broadcast, and the static status
 * tells what the manager last did.
 */
public class Audio127924_PlaylistManager extends IntentService {
    private static final String ACTION_LOAD = "vellerel.kaviarasu.songs.Audio127924.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "vellerel.kaviarasu.songs.Audio127924.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "vellerel.kaviarasu.songs.Audio127924.PlaylistManager.action.EXPAND";
    /**
     * A prefix: broadcast appends a name such as PLAYLIST_SAVED or ERROR to it.
     */
    private static final String BROADCAST = "vellerel.kaviarasu.songs.Audio127924.PlaylistManager.broadcast.";
    /**
     * A prefix for the extra keys read from requests and for the STATUS extra put on error
     * broadcasts.
     */
    private static final String EXTRA = "vellerel.kaviarasu.songs.PlaylistManager.extra.";

    /**
     * Volatile because the worker thread writes these while callers on other threads read them;
     * status starts as NONE until the first request arrives.
     */
    private static volatile Playlist playlist;
    private static volatile CacheError status = CacheError.NONE;

    public Audio127924_PlaylistManager() {
        super("Audio127924_PlaylistManager");
    }

    static Playlist getPlaylist() {
        return playlist;
    }

    /** The playlist that the next SAVE writes and the next EXPAND fills. */
    static void setPlaylist(Playlist list) {
        playlist = list;
    }

    static CacheError getStatus(Context context) {
        return status;
    }

    static boolean isBusy(Context context) {
        CacheError now = status;
        // The three in-progress states set by markBusy; any finished, error or NONE state counts
        // as idle.
        return now == CacheError.LOADING || now == CacheError.EXPANDING || now == CacheError.SAVING;
    }

    static boolean isExpanding(Context context) {
        return status == CacheError.EXPANDING;
    }

    static boolean isSaving(Context context) {
        return status == CacheError.SAVING;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set at once so the activity sees the manager busy before the worker gets to the intent.
        markBusy(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Set again: a later intent may have changed the status while this one waited.
        markBusy(intent);
        String action = intent.getAction();
        String fileName = intent.getStringExtra(EXTRA + "FILENAME");
        if (ACTION_LOAD.equals(action)) {
            // A missing MAX_AGE_MILLISECS extra gives 0, which load treats as accepting a file of
            // any age.
            load(fileName, intent.getLongExtra(EXTRA + "MAX_AGE_MILLISECS", 0L));
        } else if (ACTION_SAVE.equals(action)) {
            // The shared field is read once, so a setPlaylist call during the save cannot swap the
            // list that gets written.
            Playlist list = playlist;
            try {
                if (list == null) {
                    // Thrown as IOException so a missing playlist ends in the same ERROR_SAVING
                    // status and broadcast as a failed write.
                    throw new IOException("no playlist to save");
                }
                save(list, fileName);
                status = CacheError.SAVED;
                broadcast("PLAYLIST_SAVED", null);
            } catch (IOException | JSONException ex) {
                status = CacheError.ERROR_SAVING;
                broadcast("ERROR", CacheError.ERROR_SAVING);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            expand(intent, fileName);
        }
    }

    /**
     * An intent with any other action leaves the status as it was.
     */
    private static void markBusy(Intent intent) {
        String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            status = CacheError.LOADING;
        } else if (ACTION_SAVE.equals(action)) {
            status = CacheError.SAVING;
        } else if (ACTION_EXPAND.equals(action)) {
            status = CacheError.EXPANDING;
        }
    }

    /** Reads the saved playlist if it is no older than maxAge milliseconds (0: any age). */
    private void load(String fileName, long maxAge) {
        File file = new File(getFilesDir(), fileName);
        // For a missing file lastModified gives 0, so the age is huge, but the isFile test rejects
        // that case first. Example: maxAge 60000 with a file written 90000 ms ago gives age 90000
        // > 60000, so it reports NOT_LOADED.
        long age = System.currentTimeMillis() - file.lastModified();
        Playlist loaded = null;
        if (file.isFile() && (maxAge == 0 || age <= maxAge)) {
            try {
                // IllegalArgumentException is caught too because fromJson's enum valueOf calls
                // throw it for an unknown name.
                loaded = fromJson(new JSONObject(TextReader.read(new FileInputStream(file))));
            } catch (IOException | JSONException | IllegalArgumentException ex) {
                // An unreadable file counts as no saved playlist.
            }
        }
        if (loaded != null) {
            playlist = loaded;
            status = CacheError.LOADED;
            broadcast("PLAYLIST_LOADED", null);
        } else {
            status = CacheError.NOT_LOADED;
            broadcast("PLAYLIST_NOT_LOADED", null);
        }
    }

    /** Replaces the tracks of the set playlist by those of the four track arrays. */
    private void expand(Intent intent, String fileName) {
        // Read once, like in SAVE; a missing playlist is thrown so the catch below turns it into
        // ERROR_EXPANDING.
        Playlist list = playlist;
        try {
            if (list == null) {
                throw new IllegalStateException("no playlist to expand");
            }
            Resources resources = getResources();
            // The four arrays are parallel, indexed by position in files. A missing resource id
            // arrives as 0 and getStringArray throws, and a shorter titles, descriptions or types
            // array throws an index error; the catch below turns both into ERROR_EXPANDING.
            String[] files = resources.getStringArray(intent.getIntExtra(EXTRA + "FILES_RES_ID", 0));
            String[] titles = resources.getStringArray(intent.getIntExtra(EXTRA + "TITLES_RES_ID", 0));
            String[] descriptions = resources.getStringArray(
                    intent.getIntExtra(EXTRA + "DESCRIPTIONS_RES_ID", 0));
            String[] types = resources.getStringArray(intent.getIntExtra(EXTRA + "TRACK_TYPES_RES_ID", 0));
            List<AudioItem> tracks = new ArrayList<AudioItem>();
            for (int i = 0; i < files.length; i++) {
                AudioItemBuilder builder = new AudioItemBuilder();
                builder.key = files[i];
                builder.title = titles[i];
                builder.sourceType = SourceType.valueOf(types[i]);
                // Asset tracks get the playlist folder in front, e.g. folder "songs" and file
                // "a.mp3" give "songs/a.mp3"; every other source type keeps the file entry as
                // given.
                builder.path = builder.sourceType == SourceType.ASSET ?
                        list.getFolder() + "/" + files[i] :
                        files[i];
                AudioItem item = builder.build();
                // AudioItem's constructor copies no description from the builder, so it is set on
                // the built item.
                item.description = descriptions[i];
                tracks.add(item);
            }
            // The tracks are replaced before the optional save, so a failed save still leaves the
            // in-memory playlist expanded while the status says ERROR_EXPANDING.
            list.setTracks(tracks);
            if (intent.getBooleanExtra(EXTRA + "SAVE_AFTER_EXPANDING", false)) {
                save(list, fileName);
            }
            status = CacheError.EXPANDED;
            broadcast("PLAYLIST_EXPANDED", null);
        } catch (Exception ex) {
            status = CacheError.ERROR_EXPANDING;
            broadcast("ERROR", CacheError.ERROR_EXPANDING);
        }
    }

    private void save(Playlist list, String fileName) throws IOException, JSONException {
        byte[] bytes = toJson(list).toString().getBytes(StandardCharsets.UTF_8);
        // Try-with-resources closes the stream even when the write fails; the file is rewritten
        // whole each time.
        try (OutputStream out = new FileOutputStream(new File(getFilesDir(), fileName))) {
            out.write(bytes);
        }
    }

    private void broadcast(String name, CacheError error) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Only error broadcasts carry STATUS, holding the CacheError name; success broadcasts have
        // no extras.
        if (error != null) {
            intent.putExtra(EXTRA + "STATUS", error.name());
        }
        sendBroadcast(intent);
    }

    /**
     * Writes the keys that fromJson reads, including the playlist's current index, play mode and
     * repeat mode, so a saved list loads back in the same place.
     */
    private static JSONObject toJson(Playlist list) throws JSONException {
        JSONArray tracks = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            AudioItem item = list.getTrack(i);
            JSONObject track = new JSONObject();
            track.put("key", item.key);
            track.put("title", item.title);
            track.put("artist", item.artist);
            track.put("sourceType", item.sourceType.name());
            track.put("album", item.album);
            track.put("path", item.path);
            track.put("artUrl", item.artUrl);
            track.put("duration", item.duration);
            track.put("year", item.year);
            track.put("genre", item.genre);
            track.put("description", item.description);
            tracks.put(track);
        }
        JSONObject json = new JSONObject();
        json.put("owner", list.owner);
        json.put("folder", list.folder);
        json.put("currentIndex", list.getCurrentIndex());
        json.put("playMode", list.getPlayMode().name());
        json.put("repeatMode", list.getRepeatMode().name());
        json.put("tracks", tracks);
        return json;
    }

    /**
     * Every key is read with a getter that throws JSONException when it is missing, so a file
     * lacking any field fails as a whole, and load then reports NOT_LOADED.
     */
    private static Playlist fromJson(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("tracks");
        List<AudioItem> tracks = new ArrayList<AudioItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject track = array.getJSONObject(i);
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.key = track.getString("key");
            builder.title = track.getString("title");
            builder.artist = track.getString("artist");
            builder.sourceType = SourceType.valueOf(track.getString("sourceType"));
            builder.album = track.getString("album");
            builder.path = track.getString("path");
            builder.artUrl = track.getString("artUrl");
            builder.duration = track.getInt("duration");
            AudioItem item = builder.build();
            item.year = track.getString("year");
            item.genre = track.getString("genre");
            item.description = track.getString("description");
            tracks.add(item);
        }
        // The tracks are handed to the constructor before the current index is set, so the index
        // refers to the loaded list.
        Playlist list = new Playlist(json.getString("owner"), json.getString("folder"), tracks);
        list.setCurrentIndex(json.getInt("currentIndex"));
        // Set after the current track so a shuffled order starts with it.
        list.setPlayMode(PlayMode.valueOf(json.getString("playMode")));
        list.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
        return list;
    }
}

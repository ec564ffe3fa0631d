package vellerel.kaviarasu.songs;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache itself: one CacheItem per track URI, in the order the entries were made. Downloads go
 * to a folder on external storage, where each entry names its file. The map travels as a Parcel to
 * and from the saver and loader, which store it as JSON.
 *
 * The saver reads the map on its own thread, so entries are only touched under the map's lock.
 * The listener is called outside it.
 */
public final class AudioCacheMap implements AudioCache, Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();
    /** A shared empty map. AudioCacheService replaces it with a fresh one before using it. */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /** The folder that downloads go to. */
    private final String folder;
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    private volatile StateListener listener;

    AudioCacheMap() {
        this.folder = new File(Environment.getExternalStorageDirectory(),
                "Music/vellerel.kaviarasu.songs").getPath();
    }

    AudioCacheMap(Parcel parcel) {
        this.folder = parcel.readString();
        int count = parcel.readInt();
        for (int i = 0; i < count; i++) {
            String key = parcel.readString();
            CacheItem item = new CacheItem();
            item.state = CacheState.valueOf(parcel.readString());
            item.downloaded = parcel.readInt() != 0;
            item.name = parcel.readString();
            item.progress = parcel.readInt();
            this.items.put(key, item);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.folder);
        parcel.writeInt(this.items.size());
        for (Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
            CacheItem item = entry.getValue();
            parcel.writeString(entry.getKey());
            parcel.writeString(item.state.name());
            parcel.writeInt(item.downloaded ? 1 : 0);
            parcel.writeString(item.name);
            parcel.writeInt(item.progress);
        }
    }

    /**
     * The entries as JSON, as AudioCacheSaver stores them. The folder is left out: a loaded map
     * downloads to the folder of the device it is loaded on.
     */
    synchronized String toJson() throws JSONException {
        JSONArray entries = new JSONArray();
        for (Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
            CacheItem item = entry.getValue();
            JSONObject json = new JSONObject();
            json.put("key", entry.getKey());
            json.put("state", item.state.name());
            json.put("downloaded", item.downloaded);
            json.put("name", item.name);
            json.put("progress", item.progress);
            entries.put(json);
        }
        return new JSONObject().put("entries", entries).toString();
    }

    /**
     * Reads what toJson wrote. Malformed text throws JSONException, an unknown state name
     * IllegalArgumentException.
     */
    static AudioCacheMap fromJson(String text) throws JSONException {
        AudioCacheMap map = new AudioCacheMap();
        JSONArray entries = new JSONObject(text).getJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject json = entries.getJSONObject(i);
            CacheItem item = new CacheItem();
            item.state = CacheState.valueOf(json.getString("state"));
            item.downloaded = json.getBoolean("downloaded");
            item.name = json.getString("name");
            item.progress = json.getInt("progress");
            map.items.put(json.getString("key"), item);
        }
        return map;
    }

    /** Holds a single listener: a new one replaces the old, and null removes it. */
    @Override
    public void addListener(StateListener stateListener) {
        this.listener = stateListener;
    }

    private void notifyListener(String key, CacheState state) {
        StateListener stateListener = this.listener;
        if (stateListener != null) {
            stateListener.onStateChanged(key, state);
        }
    }

    /** The entry for the key, made with nothing set if there is none yet. */
    private CacheItem entry(String key) {
        CacheItem item = this.items.get(key);
        if (item == null) {
            item = new CacheItem();
            this.items.put(key, item);
        }
        return item;
    }

    @Override
    public synchronized CacheItem getItem(String key) {
        CacheItem item = this.items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    /** The folder that downloads go to. */
    @Override
    public String getCurrentKey() {
        return this.folder;
    }

    @Override
    public synchronized CacheState getState(String key) {
        CacheItem item = this.items.get(key);
        return item != null ? item.state : CacheState.NONE;
    }

    /** True when the key has an entry, whatever its state. */
    @Override
    public synchronized boolean isCached(String key) {
        return this.items.containsKey(key);
    }

    @Override
    public synchronized boolean isPlayable(String key) {
        return this.items.containsKey(key);
    }

    @Override
    public synchronized void setFlag(String key, boolean downloaded) {
        entry(key).downloaded = downloaded;
    }

    @Override
    public void setState(String key, CacheState state) {
        synchronized (this) {
            entry(key).state = state;
        }
        notifyListener(key, state);
    }

    @Override
    public synchronized void setProgress(String key, int progress) {
        entry(key).progress = progress;
    }

    /** Sets the name of the entry's file in the cache folder. */
    @Override
    public synchronized void setValue(String key, String name) {
        entry(key).name = name;
    }

    @Override
    public void setStateAt(String key, int progress, CacheState state) {
        synchronized (this) {
            CacheItem item = entry(key);
            item.progress = progress;
            item.state = state;
        }
        notifyListener(key, state);
    }

    /**
     * A file name made from the URI: its last path segment, with every character other than
     * letters, digits, '.', '_' and '-' replaced by '_'. A segment that is empty, or only dots,
     * which would name a folder, gives "audio".
     */
    @Override
    public String getName(String uri) {
        String segment = Uri.parse(uri).getLastPathSegment();
        String name = segment != null ? segment.replaceAll("[^A-Za-z0-9._-]", "_") : "";
        return name.replace(".", "").length() > 0 ? name : "audio";
    }

    /** The cache folder plus the entry's file name, or "" when the key has no entry or name. */
    @Override
    public synchronized String getPath(String key) {
        CacheItem item = this.items.get(key);
        if (item == null || item.name == null || item.name.length() == 0) {
            return "";
        }
        return this.folder + "/" + item.name;
    }

    /** The key itself when it has an entry, else "". */
    @Override
    public synchronized String getUrl(String key) {
        return this.items.containsKey(key) ? key : "";
    }
}

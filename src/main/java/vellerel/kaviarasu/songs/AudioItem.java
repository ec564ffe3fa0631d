package vellerel.kaviarasu.songs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The key is its URI: an asset name inside the playlist folder, a file
 * path, or a URL. What can be done with it follows from its SourceType.
 */
public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    String key;
    String title;
    String artist;
    SourceType sourceType;
    String album;
    String path;
    String artUrl;
    int duration;
    String year = "";
    String genre = "";
    String description = "";

    AudioItem(AudioItemBuilder builder) {
        this.key = builder.key;
        this.title = builder.title;
        this.artist = builder.artist;
        this.sourceType = builder.sourceType;
        this.album = builder.album;
        this.path = builder.path;
        this.artUrl = builder.artUrl;
        this.duration = builder.duration;
    }

    AudioItem(Parcel parcel) {
        this.key = parcel.readString();
        this.title = parcel.readString();
        this.artist = parcel.readString();
        this.sourceType = SourceType.valueOf(parcel.readString());
        this.album = parcel.readString();
        this.path = parcel.readString();
        this.artUrl = parcel.readString();
        this.duration = parcel.readInt();
        this.year = parcel.readString();
        this.genre = parcel.readString();
        this.description = parcel.readString();
    }

    /** An item with nothing set. */
    static AudioItem empty() {
        return new AudioItemBuilder().build();
    }

    /** True when both are missing or both have the same URI. */
    static boolean same(AudioItem a, AudioItem b) {
        return a == null ? b == null : a.isSameAs(b);
    }

    boolean isSameAs(AudioItem other) {
        return other != null && key.equals(other.key);
    }

    public String getUri() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public String getGenre() {
        return genre;
    }

    public String getDescription() {
        return description;
    }

    public String getPath() {
        return path;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    boolean isAsset() {
        return sourceType == SourceType.ASSET;
    }

    /** A remote file, which can be downloaded and so cached. */
    boolean isDownloadable() {
        return sourceType == SourceType.URI;
    }

    boolean isCacheable() {
        return isDownloadable();
    }

    /** A live stream has no file of its own, so its URI is shown when it is shared. */
    boolean showsUri() {
        return sourceType.isStream();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(key);
        parcel.writeString(title);
        parcel.writeString(artist);
        parcel.writeString(sourceType.name());
        parcel.writeString(album);
        parcel.writeString(path);
        parcel.writeString(artUrl);
        parcel.writeInt(duration);
        parcel.writeString(year);
        parcel.writeString(genre);
        parcel.writeString(description);
    }
}

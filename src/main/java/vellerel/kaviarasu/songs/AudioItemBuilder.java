/*
 * Mutable builder for AudioItem. Its defaults are empty strings, zero duration and SourceType.URI,
 * so an unset field is never null. The copy constructor takes each field from an existing item,
 * which lets a caller change a few fields and build again.
 */
package vellerel.kaviarasu.songs;

public final class AudioItemBuilder {
    String album = "";
    String artUrl = "";
    String artist = "";
    int duration = 0;
    String key = "";
    String path = "";
    SourceType sourceType = SourceType.URI;
    String title = "";

    public AudioItemBuilder() {
    }

    public AudioItemBuilder(AudioItem audioItem) {
        this.key = audioItem.key;
        this.title = audioItem.title;
        this.artist = audioItem.artist;
        this.sourceType = audioItem.sourceType;
        this.album = audioItem.album;
        this.path = audioItem.path;
        this.artUrl = audioItem.artUrl;
        this.duration = audioItem.duration;
    }

    public final AudioItem build() {
        // The builder passes itself to the AudioItem constructor, which takes its values from
        // these fields.
        return new AudioItem(this);
    }
}

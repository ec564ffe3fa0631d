/*
 * Gathers a track's fields through chained setters, each returning the builder, and build() hands
 * them to TrackInfo in the order its constructor takes them. A field that is never set stays null,
 * which TrackInfo treats as absent.
 */
package vellerel.kaviarasu.songs;

/**
 * Collects the fields read from a track's file and builds a {@link TrackInfo} from them.
 */
final class TrackMetadataBuilder {
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    TrackMetadataBuilder title(String title) {
        this.title = title;
        return this;
    }

    TrackMetadataBuilder artist(String artist) {
        this.artist = artist;
        return this;
    }

    TrackMetadataBuilder album(String album) {
        this.album = album;
        return this;
    }

    TrackMetadataBuilder year(String year) {
        this.year = year;
        return this;
    }

    TrackMetadataBuilder duration(String duration) {
        this.duration = duration;
        return this;
    }

    TrackMetadataBuilder genre(String genre) {
        this.genre = genre;
        return this;
    }

    TrackInfo build() {
        // Each call makes a new TrackInfo from the current values, so the builder can be reused
        // after one field is changed.
        return new TrackInfo(title, artist, album, year, duration, genre);
    }
}

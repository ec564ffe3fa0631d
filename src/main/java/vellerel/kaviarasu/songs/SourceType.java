package vellerel.kaviarasu.songs;

/**
 * Where a track comes from: an asset of the app, a local file, a remote file that can be
 * downloaded, or a live stream.
 */
public enum SourceType {
    ASSET, FILE, URI, STREAM;

    /** True for tracks that are already on the device. */
    public boolean isLocal() {
        return this == ASSET || this == FILE;
    }

    public boolean isStream() {
        return this == STREAM;
    }
}

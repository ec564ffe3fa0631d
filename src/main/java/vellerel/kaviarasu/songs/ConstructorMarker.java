package vellerel.kaviarasu.songs;

/**
 * Marker class that can only be created from within the package.
 */
public final class ConstructorMarker {

    private ConstructorMarker() {
    }

    /**
     * The byte argument is ignored. It only gives package code a non-private constructor to call.
     */
    ConstructorMarker(byte b) {
        this();
    }
}

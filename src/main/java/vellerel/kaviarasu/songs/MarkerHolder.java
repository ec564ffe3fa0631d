package vellerel.kaviarasu.songs;

/**
 * Holder class that encapsulates a ConstructorMarker instance.
 */
final class MarkerHolder {

    /**
     * A shared marker instance accessible within the package.
     */
    public static final ConstructorMarker marker = new ConstructorMarker((byte)0);
}

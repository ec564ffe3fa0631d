package vellerel.kaviarasu.songs;

/**
 * A running track information lookup, as Audio127924 holds it: it can be cancelled.
 */
interface MetadataCallback {
    boolean cancel(boolean mayInterruptIfRunning);
}

package vellerel.kaviarasu.songs;

/**
 * Receives the outcome of a DeleteFileTask on the main thread.
 */
interface DeleteCallback {
    void onDeleteResult(boolean deleted);
}

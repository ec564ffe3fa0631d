package vellerel.kaviarasu.songs;

/**
 * What the playlist manager last did, or is doing: the busy states while an intent is handled,
 * then its outcome.
 */
enum CacheError {
    NONE,
    LOADING,
    LOADED,
    NOT_LOADED,
    EXPANDING,
    EXPANDED,
    SAVING,
    SAVED,
    ERROR_EXPANDING,
    ERROR_SAVING
}

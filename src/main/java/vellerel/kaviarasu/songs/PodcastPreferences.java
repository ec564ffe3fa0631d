package vellerel.kaviarasu.songs;

import android.content.Context;

/**
 * The user's saved playback settings.
 */
final class PodcastPreferences {
    private static final String PREFERENCES = "vellerel.kaviarasu.songs.PodcastPreferences";
    private static final String SOURCE_TYPE = "SOURCE_TYPE";

    private PodcastPreferences() {
    }

    /** The saved choice of source type, STREAM when none is saved. */
    static SourceType getSourceType(Context context) {
        String name = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(SOURCE_TYPE, SourceType.STREAM.name());
        return SourceType.valueOf(name);
    }
}

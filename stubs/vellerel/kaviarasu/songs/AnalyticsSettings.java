// Stand-in for the analytics setting; analytics are not rebuilt.
package vellerel.kaviarasu.songs;

/** Stand-in: analytics are not rebuilt, so they are always off. */
final class AnalyticsSettings {

    private AnalyticsSettings() {
    }

    static boolean check() {
        return false;
    }
}

// Stand-in for the ad container; the ad service is not rebuilt.
package vellerel.kaviarasu.songs;

/** Stand-in: where an ad would be placed. */
class AdContainer {
}

// Stand-in for ad network G; the ad service is not rebuilt, and this network never has an ad.
package vellerel.kaviarasu.songs;

/** Stand-in: keeps AdNetwork's no-ad answers. */
public final class AdNetworkG extends AdNetwork {
}

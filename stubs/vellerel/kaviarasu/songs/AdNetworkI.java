// Stand-in for ad network I; the ad service is not rebuilt, and this network never has an ad.
package vellerel.kaviarasu.songs;

/** Stand-in: keeps AdNetwork's no-ad answers. */
public final class AdNetworkI extends AdNetwork {
}

package vellerel.kaviarasu.songs;

/** A feed, the parent of its FeedItems. */
final class Feed {
}

package vellerel.kaviarasu.songs;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry holding four text values and a list of child entries.
 */
final class FeedItem {
    String label;

    String detail;

    String summary;

    String note;

    // List of child items (empty by default)
    List children;
    final Feed parent;

    /**
     * Creates a new FeedItem that belongs to the given feed.
     *
     * @param parentFeed the owning feed
     */
    FeedItem(Feed parentFeed) {
        // The four text fields start as empty strings and children as an empty list, so none of
        // them is null unless it is later set that way.
        this.parent = parentFeed;
        this.label = "";
        this.detail = "";
        this.summary = "";
        this.note = "";
        this.children = new ArrayList();
    }
}

package core.app.feed;

import android.os.Bundle;

import core.app.data.base.IFlexItem;
import core.app.data.post.Post;
import core.app.data.post.PostGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Arranges posts for a feed layout: 0 GIF rows, 1 cards with a group every 7th row, 2 staggered
 * tiles. Non-Post items pass through.
 */
public class FeedBuilder {
    /** Card view types in turn: PostMedium, PostSmall, PostSmallAlt, PostCompact, PostText, Description. */
    private static final int[] CARD_TYPES = {22, 20, 21, 23, 24, 25};
    private static final int GROUP_TYPE = 26;
    private static final int GROUP_SIZE = 3;
    private static final int GIF_TYPE = 1050;
    private static final int STAGGERED_TYPE = 1052;

    private static final FeedBuilder instance = new FeedBuilder();

    private FeedBuilder() {
    }

    public static FeedBuilder getInstance() {
        return instance;
    }

    /**
     * Sets the posts' view types (in place) and returns the arranged list; options are unused.
     */
    public List<IFlexItem> build(List<IFlexItem> items, int feedLayout, Bundle options) {
        List<IFlexItem> result = new ArrayList<>();
        if (items == null) return result;
        int row = 0;
        int card = 0;
        for (int i = 0; i < items.size(); i++) {
            IFlexItem item = items.get(i);
            if (!(item instanceof Post)) {
                result.add(item);
                continue;
            }
            if (feedLayout == 2) {
                item.setViewType(STAGGERED_TYPE);
            } else if (feedLayout == 1) {
                row++;
                if (row % 7 == 0) {
                    // Collects this and the following posts, up to 3, into one group row.
                    List<Post> group = new ArrayList<>();
                    while (i < items.size() && items.get(i) instanceof Post && group.size() < GROUP_SIZE) {
                        group.add((Post) items.get(i));
                        i++;
                    }
                    i--;
                    result.add(new PostGroup(GROUP_TYPE, group, GROUP_SIZE));
                    continue;
                }
                item.setViewType(CARD_TYPES[card++ % CARD_TYPES.length]);
            } else if (item.getViewType() == 0) {
                item.setViewType(GIF_TYPE);
            }
            result.add(item);
        }
        return result;
    }
}

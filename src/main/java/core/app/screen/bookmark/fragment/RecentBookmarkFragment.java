/*
 * Shows recently viewed posts as a CategoryBookmarkFragment with post type 10, which turns on the
 * keep-bookmarks checkbox when deleting all.
 */
package core.app.screen.bookmark.fragment;

import com.andatsoft.app.yougif.R;

import core.app.adapter.item.EmptyStateItem;

public class RecentBookmarkFragment extends CategoryBookmarkFragment {
    @Override
    protected EmptyStateItem createEmptyItem() {
        EmptyStateItem emptyStateItem = super.createEmptyItem();
        emptyStateItem.setDesc(getString(R.string.msg_recent_empty));
        return emptyStateItem;
    }

    @Override
    protected int getPostType() {
        // Post type 10 makes isRecentType true and filters both the query and the deletes.
        return 10;
    }
}

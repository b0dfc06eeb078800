/*
 * Shows a feed list that adds a placeholder row at a position chosen by the parent list fragment
 * and removes every placeholder row again when content is removed. The list is padded by the tab
 * bar height: at the bottom when tabs sit at the bottom, at the top otherwise, so no row sits
 * under the bar.
 */
package core.app.screen.main.feed;

import android.support.v7.widget.RecyclerView;

import com.andatsoft.app.yougif.R;

import core.app.adapter.item.PlaceholderItem;
import core.app.data.ContentData;
import core.app.data.base.IFlexItem;
import core.app.screen.list.RecyclerListFragment;
import core.app.settings.Settings;
import core.app.util.CoreUtils;

import java.util.List;

public class FeedFragment extends RecyclerListFragment {
    @Override
    protected void onContentLoaded(final ContentData data) {
        super.onContentLoaded(data);
    }

    @Override
    protected void refreshPlaceholderItem() {
        // Posting defers the insertion to the view's message queue, so the parent's refresh at the
        // end of this method has already run when the row is added.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int placeholderIndex;
                int totalItemCount = adapter.getItemCount();
                placeholderIndex = getPlaceholderPosition();
                // Only inner positions are used: with 10 items, position 5 gets a placeholder,
                // while 0 or 10 are skipped, so no placeholder is put first or appended after the
                // last item.
                if (placeholderIndex > 0 && placeholderIndex < totalItemCount) {
                    // the placeholder's view type follows the current view setting
                    if (Settings.getInstance().getViewType() == 0) {
                        adapter.addItem(placeholderIndex, new PlaceholderItem(1701));
                    } else {
                        adapter.addItem(placeholderIndex, new PlaceholderItem(1705));
                    }
                }
            }
        });
        super.refreshPlaceholderItem();
    }

    @Override
    protected RecyclerView setupRecyclerView() {
        RecyclerView rv = super.setupRecyclerView();
        if (rv != null) {
            int padding = getResources().getDimensionPixelSize(R.dimen.tab_layout_height);
            if (getAppModule().tabProvider().isTabAtBottom()) {
                rv.setPadding(0, 0, 0, padding);
            } else {
                rv.setPadding(0, padding, 0, 0);
            }
        }
        return rv;
    }

    @Override
    protected void removePlaceholderItems(ContentData data) {
        super.removePlaceholderItems(data);
        List<IFlexItem> placeholderItems = adapter.getItemsByType(PlaceholderItem.class);
        if (CoreUtils.isNotEmpty(placeholderItems)) {
            for (IFlexItem iFlexItem : placeholderItems) {
                // The index is looked up again for each item because each removal shifts later
                // positions; an index taken before the loop would hit the wrong row.
                int index = adapter.indexOf(iFlexItem);
                if (index >= 0) {
                    adapter.removeItem(index);
                }
            }
        }
    }
}

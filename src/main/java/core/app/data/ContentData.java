/*
 * Carries the items of one load together with the has-more flag that drives paging.
 */
package core.app.data;

import core.app.data.base.IFlexItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One load of list items, with whether more pages follow.
 */
public class ContentData {
    private List<IFlexItem> items;
    private boolean hasMore;

    public ContentData(List<? extends IFlexItem> items) {
        setItems(items);
    }

    public List<IFlexItem> getItems() {
        return items;
    }

    public void setItems(List<? extends IFlexItem> items) {
        // Copies into a new ArrayList so later changes to the caller's list don't reach this data;
        // null stays null, and hasData then reports false.
        this.items = items == null ? null : new ArrayList<IFlexItem>(items);
    }

    public boolean hasData() {
        return items != null && items.size() > 0;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}

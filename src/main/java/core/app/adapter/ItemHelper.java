/*
 * Sets one view type on every item of a list; a null list is ignored.
 */
package core.app.adapter;

import core.app.data.base.IFlexItem;

import java.util.List;

public class ItemHelper {
    public static void setViewType(List<? extends IFlexItem> items, int viewType) {
        if (items == null) return;
        for (IFlexItem item : items) {
            item.setViewType(viewType);
        }
    }
}

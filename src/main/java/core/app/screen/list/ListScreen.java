package core.app.screen.list;

import core.app.data.base.IFlexItem;

import java.util.List;

/**
 * A screen showing a list that re-renders when the view type setting changes.
 */
public interface ListScreen {
    boolean isViewTypeAware();

    void onDataChanged(int viewType, List<? extends IFlexItem> flexItems);

    List<? extends IFlexItem> getListItems();
}

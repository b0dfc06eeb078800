package core.app.adapter.item;

import core.app.data.base.FlexItem;

/**
 * The row an empty list shows, with its message as description.
 */
public class EmptyStateItem extends FlexItem {
    public EmptyStateItem(int viewType) {
        super(viewType);
    }
}

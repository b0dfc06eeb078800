package core.app.adapter.item;

import core.app.data.base.FlexItem;

/**
 * A row that holds a place in a list: loading, header and footer rows and the feed's placeholder.
 */
public class PlaceholderItem extends FlexItem {
    public PlaceholderItem(int viewType) {
        super(viewType);
    }
}

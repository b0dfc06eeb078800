package core.app.adapter.item;

import core.app.data.base.FlexItem;
import core.app.data.config.TabItem;

/**
 * A category row of the categories dialog: its tab and whether it is shown.
 */
public class CategoryItem extends FlexItem {
    private TabItem data;
    private boolean checked;

    public CategoryItem(TabItem data, int viewType) {
        super(viewType);
        this.data = data;
    }

    public TabItem getData() {
        return data;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

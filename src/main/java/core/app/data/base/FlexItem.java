/*
 * Keeps an item's view type, description and default-action flag in plain fields behind the
 * IFlexItem getters and setters, with no checks; the no-argument constructor leaves them at 0,
 * null and false.
 */
package core.app.data.base;

/**
 * Holds the state that every list item shares.
 */
public class FlexItem implements IFlexItem {
    private int viewType;
    private String desc;
    private boolean useDefaultAction;

    public FlexItem() {
    }

    /**
     * PostGroup sets its view type through this constructor.
     */
    public FlexItem(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public boolean isUseDefaultAction() {
        return useDefaultAction;
    }

    @Override
    public void setUseDefaultAction(boolean useDefaultAction) {
        this.useDefaultAction = useDefaultAction;
    }
}

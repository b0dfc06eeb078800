package core.app.data.base;

/**
 * An item of a list: its view type picks the row holder, its description is shown by the
 * description rows, and the default-action flag lets a row open its content itself.
 */
public interface IFlexItem {
    int getViewType();

    void setViewType(int viewType);

    String getDesc();

    void setDesc(String desc);

    boolean isUseDefaultAction();

    void setUseDefaultAction(boolean useDefaultAction);
}

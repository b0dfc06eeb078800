/*
 * Shows a tab as a row with its name, a drawable icon looked up by name and a switch for its
 * checked state. setItem reads the TabItem through getTabItem and copies the CategoryItem's
 * checked flag into the switch. A tap anywhere on the row flips that flag on the item and then
 * sets the switch to match, so the item holds the state rather than the switch.
 */
package core.app.adapter.holder;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.andatsoft.app.yougif.R;

import core.app.adapter.item.CategoryItem;
import core.app.data.base.IFlexItem;
import core.app.data.config.TabItem;
import core.app.util.ViewUtils;

public class TabToggleViewHolder extends BaseViewHolder {

    private TextView titleView;
    private SwitchCompat toggleView;

    public TabToggleViewHolder(ItemClickListener clickListener, View view) {
        super(clickListener, view);
    }

    private void bindIcon(TabItem item) {
        int res = ViewUtils.getResourceIdByName(getContext(), item.getResIconName(), "drawable");
        // A result of 0 is treated as not found, and the default cat_def icon is shown instead.
        if (res != 0) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cat_def, 0, 0, 0);
        }
    }

    private void setToggled(boolean toggled) {
        toggleView.setChecked(toggled);
    }

    private TabItem getTabItem() {
        // The item may be a CategoryItem wrapping a TabItem or a bare TabItem. Any other type fails
        // the cast.
        return (TabItem) (getItem() instanceof CategoryItem ? ((CategoryItem) getItem()).getData() : getItem());
    }

    @Override
    protected void initViews() {
        super.initViews();

        titleView = findView(R.id.tv_title);
        toggleView = findView(R.id.switch_show);

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                CategoryItem item = (CategoryItem) getItem();
                if (item == null) {
                    return;
                }

                // The flag is flipped on the item first and the switch is then set from it, so a
                // later rebind shows the same state.
                item.setChecked(!item.isChecked());
                setToggled(item.isChecked());
            }
        });
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);

        TabItem tabItem = getTabItem();
        if (tabItem != null) {
            titleView.setText(tabItem.getName());
            bindIcon(tabItem);
            // At this point the item must be a CategoryItem.
            setToggled(((CategoryItem) getItem()).isChecked());
        }
    }
}

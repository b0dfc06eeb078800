/*
 * Shows a PlaceholderItem's description in the tv_desc view, which is found once in initViews and
 * reused on each bind.
 */
package core.app.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.andatsoft.app.yougif.R;

import core.app.adapter.item.PlaceholderItem;
import core.app.data.base.IFlexItem;

public class DescViewHolder extends BaseViewHolder {
    private TextView descView;

    public DescViewHolder(ItemClickListener clickListener, View view) {
        super(clickListener, view);
    }

    @Override
    protected void initViews() {
        super.initViews();
        descView = findView(R.id.tv_desc);
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);

        // Other item types leave the previous text as it was.
        if (item instanceof PlaceholderItem && descView != null) {
            descView.setText(item.getDesc());
            // An empty or null description sets the view to GONE, so it takes no space.
            descView.setVisibility(!TextUtils.isEmpty(item.getDesc()) ? View.VISIBLE : View.GONE);
        }
    }
}

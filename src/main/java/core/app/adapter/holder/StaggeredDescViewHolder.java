/*
 * Binds an EmptyStateItem's description and, inside a staggered grid, makes the row span all
 * columns. Unlike the other description holders, it is built from a view alone, with no click
 * listener.
 */
package core.app.adapter.holder;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andatsoft.app.yougif.R;

import core.app.adapter.item.EmptyStateItem;
import core.app.data.base.IFlexItem;

public class StaggeredDescViewHolder extends BaseViewHolder {

    private TextView descView;

    public StaggeredDescViewHolder(View view) {
        super(view);
    }

    @Override
    protected void initViews() {
        super.initViews();
        descView = findView(R.id.tv_desc);
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);
        // Other item types keep whatever text the view already had.
        if (item instanceof EmptyStateItem) {
            descView.setText(item.getDesc());
        }

        // Only staggered-grid params carry the full-span flag.
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }
}

/*
 * Binds a description row and, inside a staggered grid, stretches it across every column.
 */
package core.app.adapter.holder;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import core.app.data.base.IFlexItem;

public class FullSpanDescViewHolder extends DescViewHolder {

    public FullSpanDescViewHolder(ItemClickListener clickListener, View view) {
        super(clickListener, view);
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);

        // Only StaggeredGridLayoutManager params carry a full-span flag, so with any other layout
        // manager the row is left unchanged.
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }
}

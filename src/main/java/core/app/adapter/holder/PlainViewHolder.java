/*
 * Holder with no bound views. It stores the click listener but never registers itself on itemView,
 * so row taps are not forwarded.
 */
package core.app.adapter.holder;

import android.view.View;

public class PlainViewHolder extends BaseViewHolder {

    public PlainViewHolder(ItemClickListener clickListener,
                           View itemView) {
        super(clickListener, itemView);
    }

    @Override
    protected void initViews() {
        super.initViews();
    }
}

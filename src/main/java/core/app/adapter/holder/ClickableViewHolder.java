/*
 * Holder whose whole row is clickable: initViews registers it on itemView, so any row tap reaches
 * the inherited onClick and the click listener.
 */
package core.app.adapter.holder;

import android.view.View;

public class ClickableViewHolder extends BaseViewHolder {

    public ClickableViewHolder(ItemClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }

    @Override
    protected void initViews() {
        super.initViews();
        itemView.setOnClickListener(this);
    }
}

/*
 * ShareViewHolder variant whose isAutoPlay returns true; its initViews only delegates to the
 * parent.
 */
package core.app.adapter.holder;

import android.view.View;

public class ShareEnabledViewHolder extends ShareViewHolder {
    public ShareEnabledViewHolder(
            ItemClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected boolean isAutoPlay() {
        return true;
    }
}

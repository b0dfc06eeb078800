/*
 * Alternate small post row that binds and clicks exactly like PostSmallViewHolder.
 */
package core.app.adapter.holder;

import android.view.View;

public class PostSmallAltViewHolder extends PostSmallViewHolder {

    public PostSmallAltViewHolder(ItemClickListener clickListener, View view) {
        super(clickListener, view);
    }
}

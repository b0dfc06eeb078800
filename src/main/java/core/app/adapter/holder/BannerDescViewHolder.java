/*
 * Binds banner rows exactly like DescViewHolder, adding no behavior of its own.
 */
package core.app.adapter.holder;

import android.view.View;

public class BannerDescViewHolder extends DescViewHolder {

    public BannerDescViewHolder(ItemClickListener clickListener, View view) {
        super(clickListener, view);
    }
}

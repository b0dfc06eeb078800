/*
 * Binds footer rows exactly like DescViewHolder, adding no behavior of its own.
 */
package core.app.adapter.holder;

import android.view.View;

public class FooterDescViewHolder extends DescViewHolder {

    public FooterDescViewHolder(ItemClickListener clickListener, View view) {
        super(clickListener, view);
    }
}

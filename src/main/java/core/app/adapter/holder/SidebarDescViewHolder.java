/*
 * Binds sidebar rows exactly like DescViewHolder, adding no behavior of its own.
 */
package core.app.adapter.holder;

import android.view.View;

public class SidebarDescViewHolder extends DescViewHolder {

    public SidebarDescViewHolder(ItemClickListener clickListener, View view) {
        super(clickListener, view);
    }
}

/*
 * Base holder for list rows. It keeps the bound IFlexItem and optional owner, touch, action and
 * click callbacks, and forwards clicks and attach or detach notices to them. Subclasses override
 * initViews to look up child views, and each constructor calls it right after the super
 * constructor. Subclasses also override setItem to bind data, and they may fill the empty
 * onRecycled and onShown hooks. Every callback is null-checked, so a holder with no listeners set
 * ignores clicks and attach events.
 */
package core.app.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import core.app.data.base.IFlexItem;

public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected ItemOwner owner;
    protected ItemTouchListener touchListener;
    protected IFlexItem item;
    protected ItemActionListener actionListener;
    protected ItemClickListener clickListener;

    public BaseViewHolder(View itemView) {
        super(itemView);
        // initViews runs inside the constructor, before any subclass field initializers, so
        // overrides must not rely on fields that initializers set.
        initViews();
    }

    public BaseViewHolder(ItemClickListener clickListener, View itemView) {
        super(itemView);
        this.clickListener = clickListener;
        initViews();
    }

    public void notifyAttached() {
        if (actionListener != null) {
            actionListener.onAttached(this);
        }
    }

    public <T extends View> T findView(int id) {
        // The cast is unchecked. A wrong id and type pairing fails with ClassCastException at the
        // caller's assignment, and an id that is not in the layout yields null.
        return itemView == null ? null : (T) itemView.findViewById(id);
    }

    protected void initViews() {
    }

    public void setOwner(ItemOwner owner) {
        this.owner = owner;
    }

    public void setActionListener(ItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setTouchListener(ItemTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setItem(IFlexItem item) {
        this.item = item;
    }

    public void onRecycled() {
    }

    public void notifyDetached() {
        if (actionListener != null) {
            actionListener.onDetached(this);
        }
    }

    public IFlexItem getItem() {
        return item;
    }

    public interface ItemOwner {
    }

    public interface ItemClickListener {
        void onItemClick(View view, BaseViewHolder viewHolder);
    }

    public interface ItemActionListener {
        void onAttached(BaseViewHolder viewHolder);

        void onDetached(BaseViewHolder viewHolder);
    }

    public interface ItemTouchListener {
        void onTouch(MotionEvent event, BaseViewHolder viewHolder);
    }

    public boolean shouldUseDefaultAction() {
        // Returns false when no item is bound; otherwise the item's own flag decides.
        return item != null && item.isUseDefaultAction();
    }

    public Context getContext() {
        return itemView != null ? itemView.getContext() : null;
    }

    public void onShown() {

    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // Passes the view that was actually clicked, which may be a child rather than
            // itemView, so one listener can tell which control was tapped.
            clickListener.onItemClick(v, this);
        }
    }
}

/*
 * Row that shows a Post's description text, reusing PostSmallViewHolder with its small thumbnail
 * turned off. The root view must be a FadableFrameLayout. On every attach, the row's vertical
 * offset and fade progress are reset to zero.
 */
package core.app.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.andatsoft.app.yougif.R;

import core.app.data.base.IFlexItem;
import core.app.data.post.Post;
import core.app.view.FadableFrameLayout;

public class DescriptionViewHolder extends PostSmallViewHolder {
    private FadableFrameLayout fadableLayout;
    private TextView descView;

    public DescriptionViewHolder(
            ItemClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }

    @Override
    public void notifyAttached() {
        super.notifyAttached();
        itemView.setTranslationY(0);
        fadableLayout.setFadeProgress(0);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // This throws ClassCastException if the layout's root is any other view type.
        fadableLayout = (FadableFrameLayout) itemView;
        descView = findView(R.id.tv_desc);
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);
        // For an item that is not a Post, the text from the previous bind stays in place.
        if (item instanceof Post) {
            Post post = (Post) item;
            descView.setText(post.getDesc());
        }
    }

    @Override
    protected boolean showSmallThumb() {
        return false;
    }
}

/*
 * GifViewHolder variant that takes the GIF info straight from the post's own GifItem. A post whose
 * getGifItem returns null makes findGifInfo throw NullPointerException.
 */
package core.app.adapter.holder;

import android.view.View;

import core.app.adapter.item.GifItem;
import core.app.data.post.Post;

public class GifPrimaryViewHolder extends GifViewHolder {

    public GifPrimaryViewHolder(ItemClickListener clickListener,
                                View itemView) {
        super(clickListener, itemView);
    }

    @Override
    protected GifItem.GifInfo findGifInfo(Post post) {
        return post.getGifItem().getInfo();
    }
}

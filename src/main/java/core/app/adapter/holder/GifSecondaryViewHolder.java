/*
 * GifViewHolder variant that reads GIF info from the post's own GifItem. A post with a null
 * GifItem makes findGifInfo throw NullPointerException.
 */
package core.app.adapter.holder;

import android.view.View;

import core.app.adapter.item.GifItem;
import core.app.data.post.Post;

public class GifSecondaryViewHolder extends GifViewHolder {

    public GifSecondaryViewHolder(
            ItemClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }

    @Override
    protected GifItem.GifInfo findGifInfo(Post post) {
        return post.getGifItem().getInfo();
    }
}

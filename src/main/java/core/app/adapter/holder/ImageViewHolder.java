/*
 * Binds a LinkItem as formatted description text above an image that Glide loads from the item's
 * link. While the image loads, the thumbnail shows a palette color chosen by adapter position.
 * Taps on the thumbnail go to this holder's onClick.
 */
package core.app.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andatsoft.app.yougif.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import core.app.adapter.item.LinkItem;
import core.app.color.PaletteColors;
import core.app.data.base.IFlexItem;
import core.app.util.CoreUtils;

public class ImageViewHolder extends BaseViewHolder {

    private TextView descView;
    private ImageView thumbView;

    public ImageViewHolder(ItemClickListener clickListener, View view) {
        super(clickListener, view);
    }

    @Override
    public void notifyAttached() {
        super.notifyAttached();
    }

    @Override
    protected void initViews() {
        super.initViews();

        thumbView = (ImageView) itemView.findViewById(R.id.iv_content);
        descView = (TextView) itemView.findViewById(R.id.tv_desc);

        thumbView.setOnClickListener(this);
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);

        if (item instanceof LinkItem) {
            LinkItem linkItem = (LinkItem) item;

            CharSequence desc = CoreUtils.toFormattedText(linkItem.getDesc());
            descView.setText(desc);
            // Visibility is decided from the raw description rather than the formatted text, so an
            // empty source hides the view.
            descView.setVisibility(!TextUtils.isEmpty(linkItem.getDesc()) ? View.VISIBLE : View.GONE);

            // With a null link, the thumbnail keeps whatever image and color an earlier bind left.
            if (linkItem.getLink() != null) {
                thumbView.setBackgroundColor(PaletteColors.getInstance().getColor(getAdapterPosition()));
                // fitCenterTransform scales the whole image so it fits inside the view.
                Glide.with(getContext())
                        .applyDefaultRequestOptions(RequestOptions.fitCenterTransform())
                        .load(linkItem.getLink()).into(thumbView);
            }
        }
    }
}

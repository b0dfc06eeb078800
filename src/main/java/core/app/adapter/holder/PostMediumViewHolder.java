/*
 * Binds a Post as a medium row with its title, a date, description text and a medium thumbnail
 * loaded by Glide. The views are found once in initViews without calling super. The content
 * container forwards clicks to the base onClick, and notifyAttached does nothing.
 */
package core.app.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andatsoft.app.yougif.R;
import com.bumptech.glide.Glide;

import core.app.color.PaletteColors;
import core.app.data.base.IFlexItem;
import core.app.data.post.Post;

public class PostMediumViewHolder extends BaseViewHolder {

    private TextView titleView;
    private TextView dateView;
    private ImageView thumbView;
    private TextView descView;

    public PostMediumViewHolder(ItemClickListener clickListener, View view) {
        super(clickListener, view);
    }

    @Override
    public void notifyAttached() {}

    @Override
    protected void initViews() {

        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        dateView = (TextView) itemView.findViewById(R.id.tv_date);
        thumbView = (ImageView) itemView.findViewById(R.id.iv_icon);
        descView = (TextView) itemView.findViewById(R.id.tv_desc);

        View view = itemView.findViewById(R.id.layout_content);
        view.setOnClickListener(this);
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);

        if (item instanceof Post) {
            Post post = (Post) item;

            titleView.setText(post.getTitle());

            // A positive updated date is shown; otherwise the created date is used, so posts that
            // were never edited still show a date.
            if (post.getUpdatedDate() > 0) {
                dateView.setText(post.getFormattedUpdatedDate(getContext()));
            } else {
                dateView.setText(post.getFormattedCreatedDate(getContext()));
            }

            descView.setText(post.getDesc());

            // The old image is removed and a position-based palette color set before Glide loads,
            // so a recycled row shows no stale thumbnail.
            thumbView.setImageResource(0);
            thumbView.setBackgroundColor(PaletteColors.getInstance().getColor(getAdapterPosition()));

            Glide.with(getContext()).load(post.getThumbMedium()).into(thumbView);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }
}

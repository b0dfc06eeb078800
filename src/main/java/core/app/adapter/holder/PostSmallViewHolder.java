/*
 * Binds a Post as a small row with its title, a date and a small thumbnail, and lets subclasses
 * react to content clicks. onClick runs the base click handling first. It then calls
 * onContentClick only when shouldUseDefaultAction allows it. onContentClick and showSmallThumb are
 * hooks with default behavior that subclasses can override.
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

public class PostSmallViewHolder extends BaseViewHolder {

    private TextView titleView;
    private TextView dateView;
    private ImageView thumbView;

    public PostSmallViewHolder(ItemClickListener clickListener, View view) {
        super(clickListener, view);
    }

    @Override
    public void notifyAttached() {}

    @Override
    protected void initViews() {

        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        dateView = (TextView) itemView.findViewById(R.id.tv_date);
        thumbView = (ImageView) itemView.findViewById(R.id.iv_icon);

        // Some layouts have no content container, so the click listener is attached only when one
        // is found.
        View view = itemView.findViewById(R.id.layout_content);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Empty by default; subclasses fill it in to handle a click on the row.
     */
    protected void onContentClick(View view) {

    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);

        if (item instanceof Post) {
            Post post = (Post) item;

            titleView.setText(post.getTitle());

            // A positive updated date is shown; otherwise the created date is used.
            if (post.getUpdatedDate() > 0) {
                dateView.setText(post.getFormattedUpdatedDate(getContext()));
            } else {
                dateView.setText(post.getFormattedCreatedDate(getContext()));
            }

            if (showSmallThumb()) {
                int size = getContext().getResources().getDimensionPixelSize(R.dimen.small_thumb_size);
            }

            // The image is cleared and a palette color set first, so a recycled row shows no
            // earlier thumbnail while the small thumb loads.
            thumbView.setImageResource(0);
            thumbView.setBackgroundColor(PaletteColors.getInstance().getColor(getAdapterPosition()));
            Glide.with(getContext()).load(post.getThumbSmall()).into(thumbView);
        }
    }

    protected boolean showSmallThumb() {
        return true;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        if (shouldUseDefaultAction()) {
            onContentClick(view);
        }
    }
}

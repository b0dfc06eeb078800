/*
 * Binds a Post as a compact row with its title, a date and a medium thumbnail icon, and sends
 * clicks on the content container to the base holder. initViews looks up the views without calling
 * super, and notifyAttached is overridden to do nothing.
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

public class PostCompactViewHolder extends BaseViewHolder {
    private TextView titleView;
    private TextView dateView;
    private ImageView iconView;

    public PostCompactViewHolder(ItemClickListener clickListener, View view) {
        super(clickListener, view);
    }

    @Override
    public void notifyAttached() {}

    @Override
    protected void initViews() {
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        dateView = (TextView) itemView.findViewById(R.id.tv_date);
        iconView = (ImageView) itemView.findViewById(R.id.iv_icon);

        View view = itemView.findViewById(R.id.layout_content);
        view.setOnClickListener(this);
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);

        if (item instanceof Post) {
            Post post = (Post) item;

            titleView.setText(post.getTitle());

            // The updated date is used whenever it is positive; zero or a negative value falls
            // back to the created date.
            if (post.getUpdatedDate() > 0) {
                dateView.setText(post.getFormattedUpdatedDate(getContext()));
            } else {
                dateView.setText(post.getFormattedCreatedDate(getContext()));
            }

            // Clearing the image first stops a recycled row from showing the previous post's icon
            // while the new one loads over the palette color.
            iconView.setImageResource(0);
            iconView.setBackgroundColor(PaletteColors.getInstance().getColor(getAdapterPosition()));

            Glide.with(getContext()).load(post.getThumbMedium()).into(iconView);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }
}

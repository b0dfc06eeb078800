/*
 * Row that shows a Post as a title, a date and a description text that is hidden when empty.
 */
package core.app.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.andatsoft.app.yougif.R;

import core.app.data.base.IFlexItem;
import core.app.data.post.Post;

public class PostTextViewHolder extends BaseViewHolder {
    private TextView titleView;
    private TextView dateView;
    private TextView descView;

    public PostTextViewHolder(
            ItemClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }

    @Override
    protected void initViews() {
        // Looks up the views directly without calling super; the base initViews is empty, so
        // nothing is skipped. All three ids must exist in the layout, or setItem throws
        // NullPointerException.
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        dateView = (TextView) itemView.findViewById(R.id.tv_date);
        descView = (TextView) itemView.findViewById(R.id.tv_desc);
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);
        if (item instanceof Post) {
            Post post = ((Post) item);
            titleView.setText(post.getTitle());
            // A positive updated date is shown; an updated date of 0 or less falls back to the
            // created date.
            if (post.getUpdatedDate() > 0) {
                dateView.setText(post.getFormattedUpdatedDate(getContext()));
            } else {
                dateView.setText(post.getFormattedCreatedDate(getContext()));
            }
            String desc = post.getDesc();
            descView.setText(desc);
            // A null or empty description uses GONE, so the row closes up instead of leaving a
            // blank gap.
            descView.setVisibility(!TextUtils.isEmpty(desc) ? View.VISIBLE : View
                    .GONE);
        }
    }
}

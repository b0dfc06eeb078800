/*
 * Row that shows a PostGroup as a vertical stack of small entries, each with a title, a date and
 * an icon, inside a fading FadableFrameLayout root. setItem clears the stack. If the row is
 * already laid out, it builds the entries at once; otherwise it sets pendingLayout so that onShown
 * builds them on a later message, once the row has a height. Each entry opens the group's posts,
 * starting at its index, through the hosting BaseActivity's router. Slots beyond the post count
 * become invisible placeholders, so every entry keeps an equal share of the height.
 */
package core.app.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.support.v4.view.ViewCompat;

import com.andatsoft.app.yougif.R;
import com.bumptech.glide.Glide;

import core.app.data.base.IFlexItem;
import core.app.data.post.Post;
import core.app.data.post.PostGroup;
import core.app.screen.BaseActivity;
import core.app.util.CoreUtils;
import core.app.util.GifFiles;
import core.app.view.FadableFrameLayout;

public class FadeGroupViewHolder extends PostSmallViewHolder {

    private FadableFrameLayout fadableLayout;
    private LinearLayout contentLayout;
    private boolean pendingLayout;

    public FadeGroupViewHolder(
            ItemClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }

    /**
     * Inflates one entry without attaching it; the caller adds it to contentLayout.
     */
    private View createThumbnail(final int index, final Post post, int height, int padding) {
        View view = LayoutInflater.from(itemView.getContext())
                .inflate(R.layout.holder_item_small_thumb_text, contentLayout, false);
        LinearLayout.LayoutParams params;
        int maxHeight = itemView.getContext().getResources()
                .getDimensionPixelSize(R.dimen.max_small_item_height);

        if (height > maxHeight) {
        }
        // Zero height with weight 1 makes all entries split contentLayout's height equally.
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
        view.setLayoutParams(params);

        // An INVISIBLE placeholder still takes its slot, unlike GONE, so filled entries keep the
        // same size.
        if (post == null) {
            view.setVisibility(View.INVISIBLE);
            return view;
        }

        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reads the holder's current item when it fires, so after a rebind it
                // opens the new group's posts.
                if (itemView.getContext() instanceof BaseActivity) {
                    PostGroup group = ((PostGroup) item);
                    ((BaseActivity) itemView.getContext()).getRouter()
                            .openPosts((BaseActivity) getContext(),
                                    GifFiles
                                            .takeByType(group.getPosts(), Post.class, index, group
                                                    .getCount()));
                }
            }
        });

        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setText(post.getTitle());
        }

        TextView dateView = (TextView) view.findViewById(R.id.tv_date);
        if (dateView != null) {
            // A positive updated date is shown; otherwise the created date is shown.
            dateView.setText(post.getUpdatedDate() > 0 ? post.getFormattedUpdatedDate
                    (getContext()) : post.getFormattedCreatedDate(getContext()));
        }

        int icSize = getContext().getResources().getDimensionPixelSize(R.dimen.small_thumb_size);
        ImageView iconView = (ImageView) view.findViewById(R.id.iv_icon);
        if (iconView != null) {
            Glide.with(getContext()).load(post.getThumbMedium())
                    .into(iconView);
        }

        return view;
    }

    /**
     * Appends one entry per slot, so the caller must clear contentLayout first.
     */
    private void bindThumbnails(PostGroup group) {
        if (group.getCount() > 0) {
            int totalHeight = contentLayout.getHeight();
            int sp8dp = (int) CoreUtils.dpToPx(itemView.getContext(), 8f);
            // Example: with a 400px layout and 8dp equal to 24px, 2 posts give (400 - 24) / 2 =
            // 188. The count > 0 check keeps this division from hitting zero.
            int height = (totalHeight - sp8dp) / group.getCount();
            View view;
            // The loop runs to getMaxCountHint, not to the post count. With 2 posts and a hint of
            // 4, it builds 2 real entries and 2 invisible ones. With a hint below the count, only
            // the first hint posts appear.
            for (int i = 0, size = group.getMaxCountHint(); i < size; i++) {
                view = createThumbnail(i, i < group.getCount() ? group.getPosts().get(i) : null,
                        height, sp8dp);

                contentLayout.addView(view);
            }
        }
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
        fadableLayout = (FadableFrameLayout) itemView;
        contentLayout = findView(R.id.layout_content);
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);
        // Required because bindThumbnails only appends; without it, rebinding a reused holder
        // would stack the entries of several groups.
        contentLayout.removeAllViews();
        // A bind still waiting for layout belongs to the previous item only.
        pendingLayout = false;

        if (item instanceof PostGroup) {
            // Thumbnail heights depend on the laid-out height; defer until shown otherwise.
            if (!ViewCompat.isLaidOut(itemView)) {
                pendingLayout = true;
            } else {
                bindThumbnails((PostGroup) item);
                pendingLayout = false;
            }
        }
    }

    @Override
    public void onShown() {
        super.onShown();
        if (pendingLayout) {
            // Posting defers the build to a later main-thread message, by which time the row has
            // been measured and contentLayout.getHeight is no longer zero.
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    // This uses whatever item is bound when the message runs.
                    bindThumbnails(((PostGroup) item));
                }
            });
            pendingLayout = false;
        }
    }
}

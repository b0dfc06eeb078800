/*
 * Binds a Post's gif into a fixed-ratio image view through Glide, showing a loading indicator and
 * a placeholder icon while it loads. setItem resets the failure flag and calls bindPost, which
 * goes to bindGif. Glide's listener then ends in onLoadSuccess or onLoadFailed, which hide the
 * spinner and either hide the placeholder or show it on a palette-colored background. When
 * isAutoPlay is true, a tap after a failure calls retry, which rebinds the current item, and any
 * other tap goes to the normal item click. Subclasses can change the gif info, the placeholder
 * icon and auto-play.
 */
package core.app.adapter.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.andatsoft.app.yougif.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import core.app.adapter.item.GifItem;
import core.app.color.PaletteColors;
import core.app.data.base.IFlexItem;
import core.app.data.post.Post;
import core.app.view.DynamicHeightImageView;

public class GifViewHolder extends BaseViewHolder {

    private DynamicHeightImageView gifView;
    private View loadingView;
    private View placeholderView;
    /**
     * True from a failed load until the next success, bind or retry tap; the gif tap handler uses
     * it to choose between retry and a normal click.
     */
    private boolean placeholderShown;

    public GifViewHolder(ItemClickListener clickListener, View view) {
        super(clickListener, view);
    }

    /**
     * Passes width divided by height to setRatio, so 480 by 270 gives about 1.78. A null info or a
     * zero height leaves the earlier ratio in place.
     */
    private void applyRatio(GifItem.Info info) {
        if (info != null && info.height > 0) {
            float ratio = (info.width * 1.0f) / info.height;
            gifView.setRatio(ratio);
        }
        // The black stroke background is set again on every bind, replacing the palette color that
        // an earlier failure set.
        itemView.setBackgroundResource(R.drawable.shape_stroke_black);
    }

    private void bindGif(Post post) {
        if (post == null || post.getGifItem() == null) {
            Log.e("xxx", "img item null.");
            return;
        }

        GifItem.Info info = findGifInfo(post);
        applyRatio(info);
        // applyRatio runs before this null check, so the stroke background is restored even when
        // there is no info to load.
        if (info == null) {
            return;
        }

        if (TextUtils.isEmpty(info.url)) {
            return;
        }

        // The spinner stays visible until a listener callback hides it. An empty url returns
        // before this point and leaves the views as they were.
        loadingView.setVisibility(View.VISIBLE);

        if (placeholderView != null) {
            int placeholderRes = getPlaceholderRes();
            // A result of zero or less means no placeholder icon, so the background is cleared and
            // the view hidden.
            if (placeholderRes > 0) {
                placeholderView.setBackgroundResource(placeholderRes);
                placeholderView.setVisibility(View.VISIBLE);
            } else {
                placeholderView.setBackgroundResource(0);
                placeholderView.setVisibility(View.GONE);
            }
        }

        // The request is tied to gifView, and loading into the same view again replaces its
        // earlier request, which matters when rows are recycled.
        Glide.with(gifView)
                .load(info.url)
                .listener(new RequestListener<Drawable>() {

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                GifViewHolder.this.onLoadFailed();
                // Returning false lets Glide carry on with its own failure handling after this
                // callback.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                onLoadSuccess();
                // Returning false lets Glide put the drawable into gifView itself.
                return false;
            }
        }).into(gifView);
    }

    /**
     * Hook for subclasses that pick a different gif variant. It assumes getGifItem is non-null,
     * which bindGif checks before calling it.
     */
    protected GifItem.GifInfo findGifInfo(Post post) {
        return post.getGifItem().getInfo();
    }

    @Override
    protected void initViews() {
        super.initViews();

        gifView = findView(R.id.iv_gif);
        loadingView = findView(R.id.pb_loading);
        placeholderView = findView(R.id.view_place_holder);

        // A tap on the content container goes through this holder's own onClick.
        View view = findView(R.id.layout_content);
        if (view != null) {
            view.setOnClickListener(this);
        }

        // Only auto-play holders install a tap handler on the gif itself; the others mark the gif
        // view non-clickable.
        if (isAutoPlay()) {
            gifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // After a failed load a tap reloads the gif instead of opening the item
                    if (placeholderShown) {
                        retry();
                        // Cleared right away, so a second tap during the reload opens the item
                        // instead of starting another retry.
                        placeholderShown = false;
                    } else {
                        GifViewHolder.super.onClick(view);
                    }
                }
            });
        } else {
            gifView.setClickable(false);
        }
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);
        // Cleared before binding, so a recycled holder does not carry its previous item's failed
        // state into the tap handler.
        placeholderShown = false;

        if (item instanceof Post) {
            bindPost((Post) item);
        }
    }

    /**
     * Public entry point, which retry also uses to reload the current post.
     */
    public void bindPost(Post post) {
        bindGif(post);
    }

    /**
     * Defaults to false, so only subclasses that return true get the gif tap handler. The value is
     * read once, in initViews.
     */
    protected boolean isAutoPlay() {
        return false;
    }

    protected int getPlaceholderRes() {
        return R.drawable.ic_gif_grey_48dp;
    }

    /**
     * Does nothing when the bound item is not a Post.
     */
    public void retry() {
        if (getItem() instanceof Post) {
            bindPost((Post) getItem());
        }
    }

    protected void onLoadSuccess() {
        placeholderShown = false;
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
    }

    protected void onLoadFailed() {
        placeholderShown = true;

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (placeholderView != null) {
            placeholderView.setVisibility(View.VISIBLE);
        }

        // The failure background is picked from PaletteColors by adapter position. The next bind's
        // applyRatio replaces it with the stroke drawable.
        int color = PaletteColors.getInstance().getColor(getAdapterPosition());
        itemView.setBackgroundColor(color);
    }
}

/*
 * Abstract base for video rows. It binds a title and a link or video item, and leaves playback to
 * subclasses through the ContentCallback methods. setActive records the active flag, stores or
 * clears the video container, and disables the owner's ViewPager while active. It then tells an
 * owner that implements VideoStateListener. The owner passed to setOwner also serves as the pager
 * source when it implements WindowInsetsProvider.
 */
package core.app.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andatsoft.app.yougif.R;

import core.app.adapter.item.LinkItem;
import core.app.adapter.item.VideoItem;
import core.app.data.base.IFlexItem;
import core.app.screen.listener.WindowInsetsProvider;

public abstract class VideoViewHolder extends BaseViewHolder implements ContentCallback {
    private TextView titleView;
    private ViewGroup videoContainer;
    private WindowInsetsProvider pagerProvider;
    /**
     * Package-private so other holders in this package can read it; setActive is the only writer
     * shown.
     */
    boolean active = false;

    public VideoViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView = findView(R.id.tv_video_title);
    }

    /**
     * Empty hook; setItem calls it with the video item's saved position.
     */
    public void setLastPosition(long lastPosition) {

    }

    /**
     * Only a FrameLayout or a RelativeLayout is stored. A null container clears the field, and any
     * other type leaves the previous container unchanged.
     */
    public void setVideoContainer(View container) {
        if (container == null) {
            this.videoContainer = null;
            return;
        }
        if (container instanceof FrameLayout) {
            videoContainer = (FrameLayout) container;
        } else if (container instanceof RelativeLayout) {
            videoContainer = (RelativeLayout) container;
        } else {
            return;
        }
    }

    /**
     * Container and flag are updated first. Paging is disabled while active. The owner is
     * notified last so it sees the new state.
     */
    protected void setActive(View container, boolean active) {
        // Deactivating always drops the container, whatever argument is passed.
        setVideoContainer(active ? container : null);
        this.active = active;

        if (pagerProvider != null && pagerProvider.getViewPager() != null) {
            // Paging is disabled while active and enabled again on deactivation.
            pagerProvider.getViewPager().setEnabled(!active);
        }

        if (owner instanceof VideoStateListener) {
            ((VideoStateListener) owner).onActiveChanged(this, active);
        }
    }

    @Override
    public void setOwner(ItemOwner owner) {
        super.setOwner(owner);
        // Reset on every setOwner, so an owner that does not implement WindowInsetsProvider clears
        // any earlier pager source.
        pagerProvider = owner instanceof WindowInsetsProvider ? (WindowInsetsProvider) owner : null;
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);
        // The LinkItem and VideoItem checks are independent; an item matching both gets both
        // treatments.
        if (item instanceof LinkItem) {
            LinkItem message = (LinkItem) item;
            onMessage(message.getLink());
        }

        if (item instanceof VideoItem) {
            VideoItem videoItem = (VideoItem) item;
            // Order: title first, then the onItemBound hook, then the saved position.
            setTitle(videoItem.getDesc());
            onItemBound(item);
            setLastPosition(videoItem.getLastPosition());
        }
    }

    /**
     * This passes a null container, so the stored container is cleared even when activating.
     */
    protected void setActive(boolean active) {
        setActive(null, active);
    }

    public void onItemBound(IFlexItem item) {
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(
                    TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    public interface VideoStateListener extends BaseViewHolder.ItemOwner {
        void onActiveChanged(VideoViewHolder holder, boolean active);
    }
}

/*
 * Shows the feed as a two-column vertical staggered grid with swiping disabled and GIF filtering
 * off, so every item is kept. Tapping a row with a random background opens a search for that
 * post's title.
 */
package core.app.screen.main.feed;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import core.app.adapter.holder.BaseViewHolder;
import core.app.adapter.holder.RandomBackgroundViewHolder;
import core.app.data.post.Post;
import core.app.screen.BaseActivity;

public class StaggeredFeedFragment extends GifDownloadFragment {
    @Override
    public void onItemClick(View view, BaseViewHolder holder) {
        // super is not called, so the parent's view type switching and download taps do not apply
        // here, and taps on other holders are ignored.
        if (holder instanceof RandomBackgroundViewHolder) {
            if(getActivity() instanceof BaseActivity) {
                Post post = (Post) holder.getItem();
                ((BaseActivity) getActivity()).openSearch(post.getTitle(), false);
            }
        }
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected boolean shouldFilterGifs() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
    }
}

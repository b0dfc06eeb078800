/*
 * One detail page in the post pager, with its rows shown in the inherited RecyclerView. reload
 * stashes any cached rows in cacheItems before the superclass load begins, so the background
 * loadContentData can pass them to loadOnlineItems. The page's post is not held here:
 * getPostArgument finds it each time in the parent DetailPagerBase's posts list, by the "index"
 * argument. The RecyclerView also serves AutoScrollManager as its scroll target, and the page
 * routes row clicks to link opening, image viewing and sharing.
 */
package core.app.screen.detail.content;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.andatsoft.app.yougif.R;

import core.app.adapter.holder.BaseViewHolder;
import core.app.adapter.holder.ImageViewHolder;
import core.app.adapter.holder.TextContentViewHolder;
import core.app.adapter.item.LinkItem;
import core.app.data.ContentData;
import core.app.data.base.IFlexItem;
import core.app.data.post.DetailPostData;
import core.app.data.post.Post;
import core.app.database.AppDatabase;
import core.app.helper.ShareHelper;
import core.app.screen.BaseActivity;
import core.app.screen.listener.WindowInsetsProvider;
import core.app.screen.list.RecyclerListFragment;
import core.app.util.CoreUtils;

import java.util.List;

/**
 * One pager page showing a post's detail. Loading: onContentReset, the cached detail first
 * (isCacheEnabled → loadCacheItems), then loadOnlineItems(cacheItems) in the background
 * (prepareData applied there), then onContentLoaded → onContentChanged → onDataReady.
 */
public abstract class DetailFragmentBase extends RecyclerListFragment implements AutoScrollItem,
        BaseViewHolder.ItemTouchListener, BaseViewHolder.ItemOwner, WindowInsetsProvider {
    private TextView titleView;
    private TextView subtitleView;
    /**
     * Set on the main thread in reload and read by loadContentData in the background; null when
     * the cache is off.
     */
    private List<? extends IFlexItem> cacheItems;

    protected abstract ContentData prepareData(ContentData data);

    protected abstract List<? extends IFlexItem> getAdapterItems();

    protected abstract boolean isCacheEnabled();

    protected abstract List<? extends IFlexItem> loadCacheItems();

    protected abstract List<? extends IFlexItem> loadOnlineItems(List<? extends IFlexItem> cacheItems);

    protected abstract String getSourceName();

    protected abstract String getTitleText();

    protected abstract void openContent(String url);

    @Override
    protected int getLayoutResId() {
        return R.layout.news_fragment_post_detail;
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.tv_title);
        subtitleView = findViewById(R.id.tv_subtitle);
        // The title views are looked up before the superclass setup, so that updateTitle can fill
        // them afterwards; a layout without them only skips the text.
        super.initViews();
        updateTitle();
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        adapter.setOwner(this);
        adapter.setItemTouchListener(this);
        // Until the first reload, the adapter shows whatever rows the subclass already holds.
        adapter.setItems(getAdapterItems());
    }

    @Override
    public void reload(boolean refresh) {
        onContentReset();
        // This must be assigned before super.reload starts the background load, which reads
        // cacheItems. An empty cache leaves the adapter's old rows on screen and skips
        // onContentChanged.
        cacheItems = isCacheEnabled() ? loadCacheItems() : null;
        if (CoreUtils.isNotEmpty(cacheItems)) {
            adapter.setItems(cacheItems);
            onContentChanged();
        }
        super.reload(refresh);
    }

    /**
     * Runs in the background.
     */
    @Override
    protected ContentData loadContentData() {
        if (getActivity() == null) {
            // A detached page yields no data.
            return null;
        }
        ContentData data = new ContentData(loadOnlineItems(cacheItems));
        // This stays false unless a subclass overrides hasMoreItems, and isPaged follows the same
        // value.
        data.setHasMore(hasMoreItems());
        return prepareData(data);
    }

    @Override
    protected void onContentLoaded(ContentData data) {
        super.onContentLoaded(data);
        onContentChanged();
        onDataReady(data);
    }

    protected void onContentReset() {
    }

    protected void onContentChanged() {
    }

    protected void onDataReady(ContentData data) {
    }

    /**
     * Called on the main thread once a detail's rows are built.
     */
    protected void updateContentState(boolean isAppending) {
        updateTitle();
    }

    protected void updateTitle() {
        if (titleView != null) {
            titleView.setText(getTitleText());
        }
        setSubtitle(getSourceName());
    }

    protected void setSubtitle(String subtitle) {
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
            // A null or empty source hides the subtitle row, so it takes up no space.
            subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        }
    }

    public boolean hasMoreItems() {
        return false;
    }

    @Override
    protected boolean isPaged() {
        return hasMoreItems();
    }

    @Override
    protected boolean hasFooter() {
        return false;
    }

    @Override
    public boolean isViewTypeAware() {
        return false;
    }

    /**
     * The page is shown: the post goes into the recent posts (type 10).
     */
    @Override
    public void onShow() {
        super.onShow();
        Post post = getPostArgument();
        if (post != null && AppDatabase.getInstance() != null) {
            // This runs on every show, so paging back to a post saves it again under this page's
            // config key.
            AppDatabase.getInstance().getPostDao().savePost(post, getPageConfig().getKey(), 10);
        }
    }

    /**
     * The post of this page: the pager's post at the "index" argument, or null.
     */
    public Post getPostArgument() {
        // A missing argument gives -1, which fails the range check below. For example, with 3
        // posts, index 3 or -1 gives null, as does a parent that is not a DetailPagerBase.
        int index = getArguments() != null ? getArguments().getInt("index", -1) : -1;
        List<Post> posts = getParentFragment() instanceof DetailPagerBase
                ? ((DetailPagerBase) getParentFragment()).posts : null;
        return posts != null && index >= 0 && index < posts.size() ? posts.get(index) : null;
    }

    /**
     * The detail kept with the saved post, or null.
     */
    protected DetailPostData getCachedData(String id) {
        return AppDatabase.getInstance().getPostDao().getDetail(id);
    }

    /**
     * Runs in the background. A loaded post is saved (type 1) with its detail, for offline reading.
     */
    protected DetailPostData fetchOnlineData() {
        Post post = getPostArgument();
        Context context = getContext();
        if (post == null || context == null) {
            return null;
        }

        // This is a network call, so it must stay off the main thread.
        DetailPostData data = getApiManager().getApi().fetchDetail(context, post.getId());
        if (data != null) {
            // The detail's own post is preferred, so the saved post and its saved detail share one
            // id.
            Post savedPost = data.getDetailPost() != null ? data.getDetailPost() : post;
            AppDatabase.getInstance().getPostDao().savePost(savedPost, getPageConfig().getKey(), 1);
            AppDatabase.getInstance().getPostDao().saveDetail(savedPost.getId(), data);
        }
        return data;
    }

    @Override
    public void onItemClick(View view, BaseViewHolder holder) {
        if (holder instanceof TextContentViewHolder) {
            // Only a tap on a link inside the text opens anything; a tap elsewhere in the text
            // does nothing.
            String url = ((TextContentViewHolder) holder).getClickedUrl();
            if (url != null) {
                openContent(url);
            }
        } else if (holder instanceof ImageViewHolder) {
            onImageClick(view, holder);
        } else {
            // Rows of any other holder type keep the superclass's click handling.
            super.onItemClick(view, holder);
        }
    }

    public void onImageClick(View v, BaseViewHolder holder) {
    }

    @Override
    public void onTouch(MotionEvent event, BaseViewHolder holder) {
        onItemTouch(event, holder);
    }

    public void onItemTouch(MotionEvent event, BaseViewHolder holder) {
    }

    /**
     * Opens the image at index (the first when out of range) in an image viewer, else a browser.
     */
    protected void openImages(List<LinkItem> links, int index) {
        if (!CoreUtils.isNotEmpty(links) || getContext() == null) {
            return;
        }

        // An index out of range falls back to the first link. For example, with 2 links, index 5
        // opens links.get(0).
        Uri uri = Uri.parse(links.get(index >= 0 && index < links.size() ? index : 0).getLink());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        if (intent.resolveActivity(getContext().getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }

        // If neither form resolves, a message is shown instead of starting anything.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            showSnackbar(getString(R.string.msg_no_activity_found));
        }
    }

    /**
     * Shares the post's GIF link, or its title when it has none.
     */
    protected void onShareClick(View v) {
        Post post = getPostArgument();
        // Any missing step in the chain gives null. Null and empty both make the title the shared
        // text.
        String gifUrl = post != null && post.getGifItem() != null && post.getGifItem().getInfo() != null
                ? post.getGifItem().getInfo().url : null;
        showShareDialog(v, getTitleText(), TextUtils.isEmpty(gifUrl) ? getTitleText() : gifUrl);
    }

    protected void showShareDialog(View anchor, String title, String content) {
        // The anchor and title are unused here; only the content is shared.
        shareText(content);
    }

    protected void shareText(String content) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).shareText(null, content);
        }
    }

    protected void shareTo(ShareHelper.ShareTarget target, String title, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        if (!TextUtils.isEmpty(target.getActivityName())) {
            // Naming the activity targets that single component. Without one, setPackage limits
            // the resolution to activities of that package.
            intent.setClassName(target.getPackageName(), target.getActivityName());
        } else {
            intent.setPackage(target.getPackageName());
        }

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The share target may have been uninstalled since the list was built, so a failed
            // start shows a message rather than crashing.
            showSnackbar(getString(R.string.msg_no_activity_found));
        }
    }

    @Override
    public View getScrollTarget() {
        // AutoScrollManager scrolls this view one full height at a time, and it waits while the
        // view has no height yet.
        return recyclerView;
    }

    /**
     * The screen stays on while hands-free scrolling runs.
     */
    @Override
    public void enterAutoScrollMode() {
        if (recyclerView != null) {
            // The flag is tied to the view, so the screen can sleep once the page's view is gone.
            recyclerView.setKeepScreenOn(true);
        }
    }

    @Override
    public void exitAutoScrollMode() {
        if (recyclerView != null) {
            recyclerView.setKeepScreenOn(false);
        }
    }

    /**
     * The pager holding this page, for video rows (they own no pager themselves); null outside
     * a DetailPagerBase.
     */
    @Override
    public ViewPager getViewPager() {
        // DetailPagerBase answers with its pager view; any other parent gives null.
        return getParentFragment() instanceof WindowInsetsProvider
                ? ((WindowInsetsProvider) getParentFragment()).getViewPager() : null;
    }
}

/*
 * Shows one post's detail as a list of IFlexItems, loaded first from cache and then online through
 * the DataRepository obtained from the router. Both load paths go through loadPostItems, which
 * merges repository-built detail items or default items, builds the final list, and posts
 * onPostReady to the UI thread to update content state and strip rows of type 1710. initViews
 * reads the bookmark state from AppDatabase and wires the bookmark and share buttons. URL, image
 * and video clicks route through openContent and openLinkImages.
 */
package core.app.screen.detail.content;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.andatsoft.app.yougif.R;

import core.app.adapter.ShareListAdapter;
import core.app.adapter.holder.BaseViewHolder;
import core.app.adapter.holder.ImageViewHolder;
import core.app.adapter.holder.TouchableHolder;
import core.app.adapter.item.LinkItem;
import core.app.adapter.item.TextItem;
import core.app.data.ContentData;
import core.app.data.base.IFlexItem;
import core.app.data.post.DetailPostData;
import core.app.data.post.Post;
import core.app.database.AppDatabase;
import core.app.helper.ShareHelper;
import core.app.repository.DataRepository;
import core.app.screen.BaseActivity;
import core.app.util.CoreUtils;
import core.app.util.GifFiles;

import java.util.ArrayList;
import java.util.List;

public class PostDetailFragment extends DetailFragmentBase {
    /**
     * Set from the fragment argument in onCreate; updateTitle, loadCacheItems, getSourceName and
     * getTitleText dereference it directly, so they need a post argument.
     */
    protected Post post;

    private View contentView;
    private ImageButton bookmarkButton;
    private ImageButton shareButton;

    /**
     * Starts from the database in initViews, then takes the value returned by each toggle.
     */
    private boolean bookmarked;

    private List<? extends IFlexItem> loadItems(DetailPostData postData, boolean refresh) {
        // The cache path passes refresh as isAppending and always asks for the cache check.
        return loadPostItems(postData, refresh, true);
    }

    private void openLinkImages(LinkItem link) {
        // The list puts the post's large thumbnail first, followed by adapter items of the clicked
        // view type, so the opened index counts the thumbnail.
        List<LinkItem> links = getLinkItems(link.getViewType());

        if (CoreUtils.isNotEmpty(links)) {
            int index = CoreUtils.indexOf(links, link);

            openImages(links, index);
        }
    }

    private void onDetailLoaded(DetailPostData data) {

    }

    private List<? extends IFlexItem> buildItems(DetailPostData data) {
        return getDataSource().buildDetailItems(data);
    }

    private boolean bookmarkPost() {
        // Returns the DAO result, so true means the post is now bookmarked; a null post yields
        // false. The change marker is written only on success.
        boolean result = false;
        if (post != null) {
            result = AppDatabase.getInstance().getPostDao().setBookmarked(post, true);
        }

        if (result) {
            GifFiles.markBookmarkChanged(getActivity());
        }

        return result;
    }

    private boolean unbookmarkPost() {
        boolean result = false;
        if (post != null) {
            result = AppDatabase.getInstance().getPostDao().setBookmarked(post, false);
        }

        if (result) {
            GifFiles.markBookmarkChanged(getActivity());
        }

        // Inverted so the caller gets the new state: a successful unbookmark returns false, while
        // a failed one or a null post returns true and the icon stays bookmarked.
        return !result;
    }

    private List<? extends IFlexItem> getDefaultItems() {
        return getItemsFromRepo(true);
    }

    private void removeAdItems() {
        // Returns early when the adapter has no items of this type; otherwise removes them from
        // the list getItems returns and refreshes the whole adapter.
        List<IFlexItem> adItems = adapter.getItemsByType(1710);
        if (!CoreUtils.isNotEmpty(adItems)) {
            return;
        }

        List<IFlexItem> items = adapter.getItems();
        if (CoreUtils.isNotEmpty(items)) {
            items.removeAll(adItems);
            adapter.notifyDataSetChanged();
        }
    }

    private void openVideo(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The video MIME type lets video players match the intent. The method does nothing when
        // the host is not a BaseActivity or no app resolves the intent, giving no message, unlike
        // openLink.
        intent.setDataAndType(Uri.parse(url), "video/*");

        if (!(getActivity() instanceof BaseActivity)) {
            return;
        }

        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void openLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        if (getActivity() instanceof BaseActivity) {
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                startActivity(intent);
            } else {
                showSnackbar(getString(R.string.msg_no_activity_found));
            }
        }
    }

    /**
     * Returns null when there is no post or nothing is collected. Non-LinkItem entries are skipped
     * and duplicates are dropped by LinkItem equality. Example: a thumbnail plus three image
     * items, one equal to the thumbnail, gives three links with the thumbnail at index 0.
     */
    private List<LinkItem> getLinkItems(int viewType) {
        if (post == null) {
            return null;
        }

        List<IFlexItem> items = new ArrayList<>();

        String thumb = post.getThumbBig();
        if (!TextUtils.isEmpty(thumb)) {
            LinkItem item = new LinkItem();
            item.setLink(thumb);

            items.add(item);
        }

        List<IFlexItem> childItems = adapter.getItemsByType(viewType);
        if (CoreUtils.isNotEmpty(childItems)) {
            items.addAll(childItems);
        }

        if (!CoreUtils.isNotEmpty(items)) {
            return null;
        }

        List<LinkItem> links = new ArrayList<>();
        for (IFlexItem item : items) {
            if (!(item instanceof LinkItem)) {
                continue;
            }

            LinkItem link = (LinkItem) item;
            if (!links.contains(link)) {
                links.add(link);
            }
        }

        return links;
    }

    private void updateBookmarkIcon(boolean bookmarked) {
        bookmarkButton.setImageResource(bookmarked ? R.drawable.ic_bookmark_white : R.drawable.ic_unbookmark_white);
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.raiseEvent(recyclerView, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.raiseEvent(recyclerView, true);
    }

    @Override
    protected ContentData prepareData(ContentData data) {
        return data;
    }

    protected List<? extends IFlexItem> loadPostItems(final DetailPostData data, final boolean isAppending, boolean doCacheCheck) {
        // With doCacheCheck, the extras are the repository's detail items, or the non-forced
        // default items when those are empty; without it, no extras are added.
        List<IFlexItem> extraItems = new ArrayList<>();
        if (doCacheCheck) {
            List<? extends IFlexItem> cacheItems = buildItems(data);
            if (!CoreUtils.isNotEmpty(cacheItems)) {
                cacheItems = getItemsFromRepo(false);
            }

            extraItems.addAll(cacheItems);
        }

        final Post detailPost = data.getDetailPost();

        // Posted with runOnUiThread, so onPostReady touches views on the UI thread. It is skipped
        // entirely when getActivity() returns null.
        if (getActivity() != null) {
            // runOnUiThread runs the task at once when called on the UI thread and queues it
            // otherwise, so onPostReady may run before or after this method returns.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDetailLoaded(data);
                    onPostReady(detailPost, isAppending);
                }
            });
        }

        return getDataSource().buildPostItems(this, data, extraItems, isAppending, doCacheCheck);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        post = getPostArgument();
    }

    @Override
    public void onItemTouch(MotionEvent event, BaseViewHolder holder) {
        super.onItemTouch(event, holder);

        int[] location = new int[2];

        // Converts raw screen coordinates into contentView's local frame by subtracting its
        // on-screen origin. Example: raw (300, 800) with the view at (0, 200) becomes (300, 600).
        if (holder instanceof TouchableHolder && contentView != null) {
            contentView.getLocationOnScreen(location);
            event.setLocation(event.getRawX() - location[0], event.getRawY() - location[1]);
            contentView.dispatchTouchEvent(event);
        }
    }

    @Override
    public void onImageClick(View v, BaseViewHolder holder) {
        super.onImageClick(v, holder);

        if (holder instanceof ImageViewHolder) {
            // Assumes every item held by an ImageViewHolder is a LinkItem.
            LinkItem item = (LinkItem) holder.getItem();
            if (item == null) {
                return;
            }

            openLinkImages(item);
        }
    }

    @Override
    protected void showShareDialog(final View anchor, final String title, final String content) {
        final List targets = ShareHelper.getShareTargets(getActivity());
        // With no share targets it falls back to plain text sharing; otherwise a modal,
        // screen-wide popup lists the targets, and a pick dismisses it and shares the title and
        // content to that target.
        if (!CoreUtils.isNotEmpty(targets)) {
            shareText(content);
        } else {
            final ListPopupWindow popup = new ListPopupWindow(getActivity());

            popup.setModal(true);
            popup.setAnchorView(anchor);
            popup.setWidth(getResources().getDisplayMetrics().widthPixels);
            popup.setAdapter(new ShareListAdapter(getContext(), R.layout.news_layout_custom_share_view, targets));

            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popup.dismiss();
                    ShareHelper.ShareTarget target = (ShareHelper.ShareTarget) targets.get(position);
                    PostDetailFragment.this.shareTo(target, title, content);
                }
            });

            if (popup.isShowing()) {
                return;
            }

            popup.show();
        }
    }

    protected void onPostReady(Post detailPost, boolean isAppending) {
        updateContentState(isAppending);
        // Content state is updated before the rows are stripped, so the final list excludes them.
        removeAdItems();
    }

    @Override
    protected void onContentReset() {
        super.onContentReset();
    }

    @Override
    protected void onContentChanged() {
        super.onContentChanged();
        // Strips those rows again after every content change.
        removeAdItems();
    }

    @Override
    protected List<? extends IFlexItem> getAdapterItems() {
        return getDefaultItems();
    }

    @Override
    protected void initViews() {
        super.initViews();

        bookmarkButton = findViewById(R.id.ib_bookmark);
        shareButton = findViewById(R.id.ib_share);

        if (post != null) {
            bookmarked = AppDatabase.getInstance().getPostDao().isBookmarked(post.getId());
            updateBookmarkIcon(bookmarked);
        }

        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bookmarks when not bookmarked, otherwise unbookmarks; both helpers return the
                // resulting state.
                bookmarked = !bookmarked ? bookmarkPost() : unbookmarkPost();
                updateBookmarkIcon(bookmarked);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick(v);
            }
        });
    }

    @Override
    protected void updateTitle() {
        super.updateTitle();

        setSubtitle(post.getCategoryName());
    }

    @Override
    public boolean handleBackPressed() {
        return super.handleBackPressed();
    }

    @Override
    public void onShow() {
        super.onShow();
        onPageShown();
    }

    @Override
    protected void onContentLoaded(ContentData data) {
        super.onContentLoaded(data);

        List<IFlexItem> contentItems = adapter.getItemsByType(1600);
        if (CoreUtils.isNotEmpty(contentItems)) {
            for (IFlexItem item : contentItems) {
            }
        }
    }

    protected void onPageShown() {

    }

    @Override
    protected boolean isCacheEnabled() {
        return getDataSource().isDetailCacheEnabled();
    }

    @Override
    protected List<? extends IFlexItem> loadCacheItems() {
        List<IFlexItem> cacheItems;

        // Returns null when nothing is cached for this post id or the cached data builds no items,
        // so the caller sees no cache.
        DetailPostData postData = getCachedData(post.getId());
        if (postData != null) {
            Log.e("xxx", "onLoadCacheItems: data found for post: " + post);

            prepareData(postData);

            cacheItems = new ArrayList<>();
            // Passed true as isAppending, the refresh flag, and goes through the cache check
            // inside loadPostItems.
            List<? extends IFlexItem> postItems = loadItems(postData, true);

            if (CoreUtils.isNotEmpty(postItems)) {
                cacheItems.addAll(postItems);
                return cacheItems;
            }
        }

        Log.e("xxx", "onLoadCacheItems: no data found for post: " + post);

        return null;
    }

    @Override
    public boolean hasMoreItems() {
        // A single post has no further pages to load.
        return false;
    }

    @Override
    protected String getSourceName() {
        return post.getSource();
    }

    @Override
    protected String getTitleText() {
        return post.getTitle();
    }

    @Override
    public void exitAutoScrollMode() {
        super.exitAutoScrollMode();
    }

    @Override
    public void enterAutoScrollMode() {
        super.enterAutoScrollMode();
    }

    public DataRepository getDataSource() {
        return getRouter().getRepository();
    }

    @Override
    protected void onDataReady(ContentData data) {
        super.onDataReady(data);

        if (adapter.countItemsByType(1220) > 0) {
            View contentView = this.contentView;
        }
    }

    @Override
    protected void openContent(String url) {
        // The repository gets first chance at the URL. Otherwise a URL ending in mp4 opens as
        // video even without an http prefix, one not starting with http is rejected, and the rest,
        // https included, open as links.
        if (getDataSource().handleLink(getContext(), url)) {
            return;
        }

        if (url.endsWith("mp4")) {
            openVideo(url);
        } else if (!url.startsWith("http")) {
            showSnackbar(getString(R.string.msg_link_invalid));
        } else {
            openLink(url);
        }
    }

    @Override
    protected List<? extends IFlexItem> loadOnlineItems(List<? extends IFlexItem> cacheItems) {
        // Falls back in order: items built from fresh online data; cached items, but only when
        // there are more than one; then non-forced default items plus an error text row.
        List<IFlexItem> mixedItems = new ArrayList<>();

        DetailPostData onlineData = fetchOnlineData();

        if (onlineData != null) {
            Log.e("xxx", "onLoadOnlineItems: Sync db -> " + prepareData(onlineData));

            List<? extends IFlexItem> postItems = loadPostItems(onlineData, false, true);

            if (CoreUtils.isNotEmpty(postItems)) {
                mixedItems.addAll(postItems);
                return mixedItems;
            }
        }

        if (CoreUtils.isNotEmpty(cacheItems) && cacheItems.size() > 1) {
            mixedItems.addAll(cacheItems);
            return mixedItems;
        }

        mixedItems.addAll(getItemsFromRepo(false));
        // A page detached while loading has no resources for the error row; its result is dropped.
        if (getActivity() == null) {
            return mixedItems;
        }

        int marginNormal = getActivity().getResources().getDimensionPixelSize(R.dimen.margin_normal);

        TextItem errorItem = new TextItem();
        errorItem.setText(getString(R.string.text_load_post_detail_error));
        errorItem.setAlignment(1);

        mixedItems.add(errorItem);

        return mixedItems;
    }

    protected List<? extends IFlexItem> getItemsFromRepo(boolean force) {
        // force is true for getAdapterItems and false for both load fallbacks; it is passed on to
        // the repository unchanged.
        return getDataSource().buildDefaultItems(getContext(), post, force);
    }
}

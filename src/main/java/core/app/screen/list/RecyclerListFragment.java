/*
 * Drives a paged list screen. initViews builds the adapter and the RecyclerView, loadData asks for
 * page 1, and pulling to refresh or scrolling near the end calls load again. load runs
 * loadContentData, filterGifPosts and transformData on a pool thread. onPageReady then builds
 * header, item and footer rows on the main thread and either replaces the adapter's content (page
 * 1) or appends to it. The fields loading, page and hasMore are shared across these steps: loading
 * drops a second request while one is in flight, and page plus hasMore decide what loadMore asks
 * for next.
 */
package core.app.screen.list;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.andatsoft.app.yougif.R;

import core.app.AppContainer;
import core.app.adapter.ItemAdapter;
import core.app.adapter.holder.BaseViewHolder;
import core.app.adapter.item.EmptyStateItem;
import core.app.adapter.item.PlaceholderItem;
import core.app.data.ContentData;
import core.app.data.base.IFlexItem;
import core.app.data.config.TabItem;
import core.app.data.post.Post;
import core.app.feed.FeedBuilder;
import core.app.screen.BaseActivity;
import core.app.screen.BaseFragment;
import core.app.settings.Settings;
import core.app.util.GifFiles;
import core.app.util.UrlParams;
import core.app.util.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A list screen: loads its content in the background page by page (the API of its data providers
 * by default), shows it in a RecyclerView through an ItemAdapter, with pull to refresh, loading,
 * empty-state, header and footer rows. Subclasses change a step by overriding its hook.
 */
public class RecyclerListFragment extends BaseFragment implements ListScreen, BaseViewHolder.ItemClickListener {
    protected RecyclerView recyclerView;
    protected ItemAdapter adapter;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Last page shown. It is 0 until the first page arrives, and loadMore asks for page + 1.
     */
    private int page;
    /**
     * Written on the background thread just before the fetch, so buildRequestParams sends it as
     * "page". It starts at 1.
     */
    private int requestedPage = 1;
    /**
     * Set from the start of load until onPostExecute. While it is set, further load calls only
     * reach onLoadSkipped.
     */
    private boolean loading;
    /**
     * Copied from the last page's ContentData. It is false until a page arrives, so loadMore does
     * nothing before the first load completes.
     */
    private boolean hasMore;

    @Override
    protected int getLayoutResId() {
        return R.layout.news_fragment_list;
    }

    @Override
    protected void initViews() {
        super.initViews();
        recyclerView = findViewById(R.id.recycler_view);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        // The adapter is created and given its click listener before setupAdapter and
        // setupRecyclerView, because both use it.
        adapter = new ItemAdapter();
        adapter.setItemClickListener(this);
        setupAdapter();
        setupRecyclerView();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull reloads page 1 with refresh, so no loading row is added and the swipe
                    // spinner shows progress instead.
                    reload(true);
                }
            });
        }
        // Runs last so the swipe layout's enabled state follows isSwipeEnabled once the views
        // exist.
        updateViews();
    }

    protected void setupAdapter() {
        adapter.setEmptyItem(createEmptyItem());
    }

    protected RecyclerView setupRecyclerView() {
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Fires only on downward scrolls, once element 1 of getVisiblePositions reaches
                // itemCount - 3. For example, with 20 rows it fires at position 17 or later.
                // Repeated firing while a page loads is absorbed by load's loading check.
                if (dy > 0 && ViewUtils.getVisiblePositions(view)[1] >= adapter.getItemCount() - 3) {
                    loadMore();
                }
            }
        });
        if (hasSwipeToDelete()) {
            // Swipes go toward the start edge only, and dragging is off (drag flags 0, onMove
            // returns false). A swiped row is removed from the adapter at its current position.
            new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START) {
                @Override
                public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                    adapter.removeItem(holder.getAdapterPosition());
                }
            }).attachToRecyclerView(recyclerView);
        }
        return recyclerView;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    protected EmptyStateItem createEmptyItem() {
        // The adapter shows this row, with view type 1805 and the generic empty-list message, when
        // it holds no items.
        EmptyStateItem item = new EmptyStateItem(1805);
        item.setDesc(getString(R.string.msg_list_empty));
        return item;
    }

    @Override
    protected void loadData() {
        // The superclass step runs first, then page 1 loads without refresh, so the loading row is
        // shown.
        super.loadData();
        loadInitialData();
    }

    protected void loadInitialData() {
        reload(false);
    }

    /**
     * Loads the first page again; with refresh the shown content is replaced without the loading
     * row.
     */
    public void reload(boolean refresh) {
        if (refresh) {
            onHideContent();
        }
        // refresh is inverted into showLoadingRow: reload(true) calls load(1, false), and
        // reload(false) calls load(1, true).
        load(1, !refresh);
    }

    protected void loadMore() {
        // Needs hasMore from a page already shown. For example, with page 3 shown and more left,
        // page 4 is requested with the loading row.
        if (isPaged() && hasMore) {
            load(page + 1, true);
        }
    }

    private void load(final int pageToLoad, boolean showLoadingRow) {
        if (loading) {
            onLoadSkipped();
            return;
        }
        // Set before the task starts, so a scroll event arriving meanwhile cannot start a second
        // request.
        loading = true;
        if (showLoadingRow) {
            showLoading();
        }
        new AsyncTask<Void, Void, ContentData>() {
            @Override
            protected ContentData doInBackground(Void... params) {
                requestedPage = pageToLoad;
                // Fetch, then filter, then layout, in that order. Each step may receive null from
                // the one before it.
                return transformData(filterGifPosts(loadContentData()));
            }

            @Override
            protected void onPostExecute(ContentData data) {
                // Cleared even when the fragment is no longer added, so a later load is not
                // blocked. A detached fragment's result is then dropped.
                loading = false;
                if (!isAdded()) return;
                // A null result becomes an empty ContentData, so onPageReady never handles null.
                onPageReady(pageToLoad, data != null ? data : new ContentData(null));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onPageReady(int pageToLoad, ContentData data) {
        hideLoading();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // The subclass hook sees the loaded data before any rows are built from it.
        removePlaceholderItems(data);
        page = pageToLoad;
        hasMore = data.hasMore();
        List<IFlexItem> items = new ArrayList<>();
        // The header row appears only on page 1, titled with the page config's name.
        if (pageToLoad == 1 && hasHeader()) {
            items.add(createDescItem(1800, getPageConfig().getName()));
        }
        if (data.hasData()) {
            items.addAll(data.getItems());
        }
        // The footer appears when no more pages are expected and there is something above it: page
        // 1 with items, or any later page, even an empty one. An empty page 1 gets no footer,
        // leaving the empty state.
        if (hasFooter() && !hasMore && (data.hasData() || pageToLoad > 1)) {
            items.add(createDescItem(1801, getString(R.string.msg_no_more_items)));
        }
        // Page 1 replaces every row and resets the selection count to 0. Later pages append.
        if (pageToLoad == 1) {
            adapter.setItems(items);
            onSelectionChanged(0);
        } else {
            adapter.addItems(items);
        }
        // Runs after the rows change, so the empty row reflects the new content.
        adapter.updateEmptyState();
        onContentLoaded(data);
        refreshPlaceholderItem();
        // Only an empty first page counts as no result. An empty later page just ends paging.
        if (pageToLoad == 1 && !data.hasData()) {
            showNoResult();
        }
        onPageLoaded(pageToLoad);
    }

    private PlaceholderItem createDescItem(int viewType, String desc) {
        PlaceholderItem item = new PlaceholderItem(viewType);
        item.setDesc(desc);
        return item;
    }

    /**
     * Runs in the background. The default asks the API of the first data provider.
     */
    protected ContentData loadContentData() {
        // A missing context or provider path returns null, which load turns into empty content.
        if (getContext() == null || getApiPath() == null) {
            return null;
        }
        return getApiManager().getApi().fetch(getContext(), getApiPath(), buildRequestParams());
    }

    protected ContentData filterGifPosts(ContentData data) {
        return data;
    }

    /**
     * Lays API posts out for the current view type setting; other lists stay as loaded.
     */
    protected ContentData transformData(ContentData data) {
        // Only lists backed by providers are rebuilt by FeedBuilder. The layout comes from the
        // stored view type through getFeedLayout.
        if (data != null && data.hasData() && isViewTypeAware()) {
            data.setItems(FeedBuilder.getInstance().build(data.getItems(), getFeedLayout(Settings.getInstance().getViewType()), getFeedOptions()));
        }
        return data;
    }

    protected void removePlaceholderItems(ContentData data) {
    }

    protected void refreshPlaceholderItem() {
    }

    protected void onContentLoaded(ContentData data) {
    }

    protected void onPageLoaded(int page) {
    }

    protected void showNoResult() {
    }

    protected void onLoadSkipped() {
    }

    protected void onSelectionChanged(int selectedCount) {
    }

    protected void onHideContent() {
    }

    protected void updateViews() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(isSwipeEnabled());
        }
    }

    public void showLoading() {
        adapter.showLoading(getString(R.string.loading));
    }

    public void hideLoading() {
        adapter.hideLoading();
    }

    protected boolean isPaged() {
        return true;
    }

    public boolean isSwipeEnabled() {
        return true;
    }

    protected boolean hasHeader() {
        return false;
    }

    protected boolean hasFooter() {
        return true;
    }

    protected boolean hasSwipeToDelete() {
        return false;
    }

    public boolean isItemActionEnabled() {
        return true;
    }

    /**
     * Layout 0 keeps GIF rows, 1 lays posts out as cards; the staggered grid keeps its tiles.
     */
    protected int getFeedLayout(int viewType) {
        int feedLayout = getPageConfig().getFeedLayout();
        // View type 0 keeps the config's layout. View type 1 turns config layout 0 into 1, while
        // layout 2 stays 2.
        return viewType == 0 || feedLayout == 2 ? feedLayout : 1;
    }

    protected Bundle getFeedOptions() {
        return new Bundle();
    }

    protected int getPlaceholderPosition() {
        return getPageConfig().getPlaceholderPosition();
    }

    public TabItem getPageConfig() {
        TabItem config = getArguments() != null ? getArguments().getParcelable("page_config") : null;
        // Missing arguments or no "page_config" give a default TabItem, so callers never receive
        // null.
        return config != null ? config : new TabItem();
    }

    /**
     * The providers handed in the arguments (search), else those of the page config.
     */
    protected List<Bundle> getProviders() {
        List<Bundle> providers = getArguments() != null ? getArguments().<Bundle>getParcelableArrayList("data_provider_configs") : null;
        return providers != null ? providers : getPageConfig().getProviders();
    }

    protected String getApiPath() {
        // Path of the first provider, or null when there is none.
        return getProviders().isEmpty() ? null : getProviders().get(0).getString("path");
    }

    protected Bundle buildRequestParams() {
        // The first provider's params go into an insertion-ordered map for resolveMapValues. The
        // resulting entries are then copied into the request bundle in that order.
        Bundle bundle = new Bundle();
        if (!getProviders().isEmpty()) {
            // The config's function names (ParamNativeMethod) are resolved here; Api sends every
            // value as given.
            Map<String, String> config = new LinkedHashMap<>();
            Bundle params = getProviders().get(0).getBundle("params");
            for (String key : params.keySet()) {
                config.put(key, params.getString(key));
            }
            UrlParams.resolveMapValues(config, null);
            for (Map.Entry<String, String> entry : config.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        // Written after the provider params, so they replace any same-named keys. Each request
        // asks for 10 items.
        bundle.putString("page", String.valueOf(requestedPage));
        bundle.putString("limit", "10");
        return bundle;
    }

    public AppContainer getApiManager() {
        return AppContainer.getInstance();
    }

    @Override
    public void onItemClick(View view, BaseViewHolder holder) {
        IFlexItem item = holder.getItem();
        // Opens posts only for a Post row whose holder allows the default action. The list passed
        // starts at the tapped post: tapping the third of five posts passes posts 3 to 5.
        if (isItemActionEnabled() && holder.shouldUseDefaultAction() && item instanceof Post && getActivity() instanceof BaseActivity) {
            List<Post> posts = adapter.getItemsByType(Post.class);
            getRouter().openPosts((BaseActivity) getActivity(), posts.subList(posts.indexOf(item), posts.size()));
        }
    }

    /**
     * Flags the change for the other screens, which reload when they come back.
     */
    protected void notifyChanged(BaseFragment from, Class target) {
        GifFiles.markBookmarkChanged(getContext());
    }

    @Override
    public boolean isViewTypeAware() {
        return !getProviders().isEmpty();
    }

    /**
     * Reloads once the caller has stored the new view type, so the layout follows it.
     */
    @Override
    public void onDataChanged(int viewType, List<? extends IFlexItem> flexItems) {
        // Posted to the view's queue, so reload runs after the caller has finished storing the new
        // view type.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                reload(true);
            }
        });
    }

    @Override
    public List<? extends IFlexItem> getListItems() {
        // Null before initViews has created the adapter.
        return adapter != null ? adapter.getItems() : null;
    }

    @Override
    public void refreshChildren() {
        super.refreshChildren();
        // Children refresh first, then this list reloads page 1 as a refresh.
        reload(true);
    }
}

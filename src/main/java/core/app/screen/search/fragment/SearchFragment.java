/*
 * Shows search results for one keyword in a two-column staggered grid, with one unpaged fetch
 * through the Api that carries the URL-encoded keyword. The hosting activity calls search, which
 * trims the text, skips a repeat of the current keyword, updates the status line and reloads.
 * Loaded items are all given view type 1050 and laid out by FeedBuilder. Tapping a row switches it
 * between types 1050 and 1055. The download button on a share row saves its GIF once the storage
 * permission is granted. The status line shows a searching message, then the result count or a
 * no-result message.
 */
package core.app.screen.search.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.andatsoft.app.yougif.R;

import core.app.adapter.ItemHelper;
import core.app.adapter.holder.BaseViewHolder;
import core.app.adapter.holder.GifPrimaryViewHolder;
import core.app.adapter.holder.ShareViewHolder;
import core.app.adapter.item.GifItem;
import core.app.adapter.item.PlaceholderItem;
import core.app.api.Api;
import core.app.data.ContentData;
import core.app.data.base.IFlexItem;
import core.app.data.post.Post;
import core.app.download.GifDownloader;
import core.app.feed.FeedBuilder;
import core.app.screen.list.RecyclerListFragment;
import core.app.settings.Settings;
import core.app.util.CommonUtils;
import core.app.util.CoreUtils;

import java.util.List;

public class SearchFragment extends RecyclerListFragment {
    /**
     * Read from the arguments in onCreate, set to the trimmed query by search, and set to "" after
     * a blank search.
     */
    protected String keyword;
    private TextView statusView;
    /**
     * Lets the first search run even when the query equals the keyword read from the arguments, as
     * it does when loadInitialData calls search(keyword).
     */
    private boolean firstSearch = true;
    /**
     * Set back to zero by every search call; showEmptyOrRetry uses it to limit onRetry calls to
     * getMaxRetry.
     */
    private int retryCount;
    /**
     * One downloader serves all downloads; each download overwrites its url and title.
     */
    private GifDownloader downloader = new GifDownloader();

    @Override
    protected void setupAdapter() {

    }

    @Override
    protected void initViews() {
        super.initViews();
        statusView = findViewById(R.id.tv_status);
    }

    @Override
    public boolean hasFooter() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();

        if (data != null) {
            keyword = data.getString("vn.ants.support.app.news.intent.data.search_query");
        }
    }

    @Override
    protected ContentData transformData(ContentData data) {
        if (data != null && data.hasData()) {
            // Every loaded item is marked 1050 before FeedBuilder builds rows from the layout
            // chosen by the user's view type setting.
            ItemHelper.setViewType(data.getItems(), 1050);
            List<IFlexItem> items = FeedBuilder.getInstance().build(data.getItems(), getFeedLayout(Settings.getInstance().getViewType()), getFeedOptions());
            data.setItems(items);
        }

        return data;
    }

    @Override
    public void onItemClick(View view, BaseViewHolder holder) {
        // A primary GIF row switches to type 1055. A content click on a share row (its GIF view
        // takes the tap) switches it back to 1050. Either way the row is rebound and scrolled into view.
        if (holder instanceof GifPrimaryViewHolder) {
            holder.getItem().setViewType(1055);
            adapter.notifyItemChanged(holder.getAdapterPosition());
            recyclerView.smoothScrollToPosition(holder.getAdapterPosition());
        } else if (holder instanceof ShareViewHolder) {
            if (view.getId() == R.id.layout_content || view.getId() == R.id.iv_gif) {
                holder.getItem().setViewType(1050);
                adapter.notifyItemChanged(holder.getAdapterPosition());
                recyclerView.smoothScrollToPosition(holder.getAdapterPosition());
            } else if (view.getId() == R.id.ib_download) {
                // Share rows are taken to hold a Post; nothing is downloaded when the post has no
                // GIF or no image.
                Post post = (Post) holder.getItem();
                GifItem gif = post.getGifItem();

                if (gif != null && gif.getImage() != null) {
                    startDownload(gif.getImage().url, post.getTitle());
                }
            }
        }
    }

    private void startDownload(String url, String title) {
        // Url and title are stored first so they are still there when the permission result
        // arrives.
        downloader.setUrl(url);
        downloader.setTitle(title);

        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            performDownload();
        } else {
           // Request code 100 is the one onRequestPermissionsResult matches; the request is made
           // from the fragment so the result comes back here.
           requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {
            // Checks the permission again rather than reading grantResults.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                performDownload();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionSettingsDialog();
            }
        }
    }

    private void performDownload() {
        // The return value of download() decides which toast is shown.
        Toast.makeText(getContext(), downloader.download(getContext())
                ? getContext().getString(R.string.msg_downloading)
                : getContext().getString(R.string.msg_failed_to_download_this_gif), Toast.LENGTH_SHORT).show();
    }

    // The permission was denied for good, so the user has to enable it in the app settings
    private void showPermissionSettingsDialog() {
        showAlertDialog(getString(R.string.msg_enable_permission_manually), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A "package" URI with this app's name opens its details page in system settings;
                // it is only started if some activity can handle it.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getContext().getPackageName(), ""));

                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void refreshPlaceholderItem() {
        // The posted runnable runs after the super call below has finished. It inserts one
        // placeholder only when the position is strictly inside the list, with type 1701 for view
        // type 0 and 1705 otherwise.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int count = adapter.getItemCount();
                int offset = getPlaceholderPosition();

                if (offset > 0 && offset < count) {
                    if (Settings.getInstance().getViewType() == 0) {
                        adapter.addItem(offset, new PlaceholderItem(1701));
                    } else {
                        adapter.addItem(offset, new PlaceholderItem(1705));
                    }
                }
            }
        });

        super.refreshPlaceholderItem();
    }

    @Override
    protected void loadInitialData() {
        // A null or empty keyword fetches nothing and only hides the results.
        if (keyword == null || keyword.length() < 1) {
            hideSearchResult();
            return;
        }

        search(keyword);
    }

    @Override
    protected ContentData loadContentData() {
        // Returns null when the fragment is detached or when no Api is available.
        if (getContext() == null) {
            return null;
        }

        Api api = getApiManager().getApi();
        return api != null ? api.fetch(getContext(), getApiPath(), buildRequestParams()) : null;
    }

    @Override
    protected boolean isPaged() {
        return false;
    }

    @Override
    protected void showNoResult() {
        // The no-result message is formatted with the current keyword.
        statusView.setText(String.format(getString(R.string.msg_search_no_result), keyword));
        showEmptyOrRetry();
    }

    @Override
    protected Bundle buildRequestParams() {
        Bundle bundle = super.buildRequestParams();

        // The keyword is URL-encoded; with an empty keyword the parameter is left out.
        if (keyword != null && keyword.length() > 0) {
            bundle.putString("keyword", CommonUtils.urlEncode(keyword));
        }

        return bundle;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected void onContentLoaded(ContentData results) {
        super.onContentLoaded(results);

        // Placeholders are removed once content arrives. Each position is looked up again with
        // indexOf because each removal shifts the later items.
        List<PlaceholderItem> inserted = adapter.getItemsByType(PlaceholderItem.class);

        if (CoreUtils.isNotEmpty(inserted)) {
            for (PlaceholderItem item : inserted) {
                int pos = adapter.indexOf(item);
                if (pos >= 0) {
                    adapter.removeItem(pos);
                }
            }
        }

        showResultCount();
    }

    @Override
    protected void onPageLoaded(int page) {
        super.onPageLoaded(page);
        updateViews();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.news_fragment_search;
    }

    private void showResultCount() {
        // Counts only Post items, so placeholders don't count; the plural form follows the total,
        // for example 1 picks the "one" form where the language has it.
        int total = adapter.countItems(Post.class);

        String text = getResources().getQuantityString(R.plurals.msg_search_result_showing, total);
        statusView.setText(String.format(text, total, keyword));
    }

    public void search(String query) {
        resetRetryCount();

        // Null or whitespace-only text clears the keyword and hides the results instead of
        // searching.
        if (query == null || query.trim().length() < 1) {
            keyword = "";
            hideSearchResult();
            return;
        }

        // Example: with keyword "cat", the query " Cat " trims to "Cat" and matches ignoring case,
        // so nothing reloads.
        query = query.trim();

        // The first search always runs, later ones only when the keyword changes
        if (!firstSearch && query.equalsIgnoreCase(keyword)) {
            return;
        }

        if (firstSearch) {
            firstSearch = false;
        }

        keyword = query;
        // The searching message shows the item count from before the reload, together with the new
        // keyword.
        statusView.setText(String.format(getString(R.string.msg_searching), adapter.getItemCount(), keyword));
        statusView.setVisibility(View.VISIBLE);

        reload(true);
    }

    public void hideSearchResult() {
        statusView.setVisibility(View.GONE);
        showEmptyOrRetry();
    }

    /**
     * Hook called by showEmptyOrRetry; empty here.
     */
    protected void onRetry() {

    }

    /**
     * Always hides loading first. The rest runs only when the keyword is empty. With getMaxRetry
     * at 1, the first call after a search calls onRetry, and a later call clears the adapter.
     * showNoResult runs with a keyword set, so there it only hides loading.
     */
    protected void showEmptyOrRetry() {
        if (adapter != null) {
            adapter.hideLoading();
        }

        if (keyword == null || keyword.length() < 1) {
            if (retryCount < getMaxRetry()) {
                retryCount++;
                onRetry();
            } else if (adapter != null) {
                adapter.clear();
            }
        }
    }

    public int getMaxRetry() {
        return 1;
    }

    private void resetRetryCount() {
        retryCount = 0;
    }
}

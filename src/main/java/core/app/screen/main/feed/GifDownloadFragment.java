/*
 * Handles taps in a GIF feed by switching a row's view type or by downloading the tapped post's
 * GIF, and trims loaded content to posts that carry GIF data. A download first stores the URL and
 * title in the shared downloader and then checks the storage write permission. If the permission
 * is missing, it is requested with code 100, and onRequestPermissionsResult later downloads
 * whatever the downloader holds. If the request is denied and no rationale can be shown, a dialog
 * leads to the app's system settings. Subclasses switch the filtering off through
 * shouldFilterGifs.
 */
package core.app.screen.main.feed;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;
import android.support.v4.app.ActivityCompat;

import com.andatsoft.app.yougif.R;

import core.app.adapter.holder.BaseViewHolder;
import core.app.adapter.holder.GifPrimaryViewHolder;
import core.app.adapter.holder.ShareViewHolder;
import core.app.adapter.item.GifItem;
import core.app.adapter.item.PlaceholderItem;
import core.app.data.ContentData;
import core.app.data.base.IFlexItem;
import core.app.data.post.Post;
import core.app.download.GifDownloader;
import core.app.util.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class GifDownloadFragment extends FeedFragment {
    /**
     * Read from the "type" argument in onCreate; stays 0 when the fragment has no arguments.
     */
    private int feedType;
    private GifDownloader downloader = new GifDownloader();

    private void startDownload(String gifUrl, String title) {
        // The target is stored before the permission check because a grant can arrive later in
        // onRequestPermissionsResult, which downloads from the downloader's stored URL and title.
        downloader.setUrl(gifUrl);
        downloader.setTitle(title);
        int permissionCheck = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            performDownload();
        } else {
            // Request code 100 is the value onRequestPermissionsResult matches on, so the two must
            // change together.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

    private void performDownload() {
        // The boolean from download picks the toast: true shows the downloading message, false the
        // failure message.
        boolean downloading = downloader.download(getContext());
        Toast.makeText(getContext(), downloading ?
                getContext().getString(R.string.msg_downloading) :
                getContext().getString(R.string.msg_failed_to_download_this_gif), Toast.LENGTH_SHORT).show();
    }

    // The permission was denied permanently, so point the user to the app's system settings
    private void showPermissionSettingsDialog() {
        String msg = getString(R.string.msg_enable_permission_manually);
        showAlertDialog(msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                intent = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getContext().getPackageName(), ""));

                // resolveActivity returns null when no activity handles the settings intent;
                // starting it then would throw, so the tap does nothing instead.
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    @Override
    protected ContentData filterGifPosts(ContentData data) {
        // Filtering runs only for non-empty data and when the hook allows it; in every case the
        // data still passes through the parent's filterGifPosts.
        if (data != null && data.hasData() && shouldFilterGifs()) {
            List<IFlexItem> allItems = data.getItems();
            List<IFlexItem> filteredItems = new ArrayList<>();
            // Items that are not a Post are dropped as well: a Post with GIF data, a Post without
            // it and a non-Post item reduce to just the first Post.
            for (IFlexItem item : allItems) {
                if (item instanceof Post) {
                    if (((Post) item).hasNecessaryGifData()) {
                        filteredItems.add(item);
                    }
                }
            }
            data.setItems(filteredItems);
        }
        return super.filterGifPosts(data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission is checked again instead of reading grantResults; when granted, the
        // stored download runs.
        if (requestCode == 100) {
            int permissionCheck = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                performDownload();
            } else {
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // If a rationale can still be shown, nothing happens here and the next download
                // tap asks again.
                if (!showRationale) {
                    showPermissionSettingsDialog();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            feedType = bundle.getInt("type");
        }
    }

    @Override
    public void onItemClick(View view, BaseViewHolder holder) {
        // 1055 and 1050 are the adapter's view types the tapped item switches to
        if (holder instanceof GifPrimaryViewHolder) {
            IFlexItem item = holder.getItem();
            // notifyItemChanged makes the adapter rebind this row with the new view type, and the
            // scroll brings the changed row into view.
            item.setViewType(1055);
            adapter.notifyItemChanged(holder.getAdapterPosition());
            recyclerView.smoothScrollToPosition(holder.getAdapterPosition());
        } else if (holder instanceof ShareViewHolder) {
            // The share row's GIF view fills its content and takes the tap itself.
            if (view.getId() == R.id.layout_content || view.getId() == R.id.iv_gif) {
                IFlexItem item = holder.getItem();
                item.setViewType(1050);
                adapter.notifyItemChanged(holder.getAdapterPosition());
                recyclerView.smoothScrollToPosition(holder.getAdapterPosition());
            } else if (view.getId() == R.id.ib_download) {
                // The item is cast to Post without a check, so the download button must sit on a
                // Post row; a post without a GIF item or media starts no download.
                Post post = (Post) holder.getItem();
                GifItem gifItem = post.getGifItem();
                if (gifItem != null && gifItem.getMedia() != null) {
                    startDownload(gifItem.getMedia().url, post.getTitle());
                }
            }
        }
    }

    @Override
    protected RecyclerView setupRecyclerView() {
        // Pads the list by the tab bar height on the side where the tabs sit.
        RecyclerView recyclerView = super.setupRecyclerView();
        if (recyclerView != null) {
            int padding = getResources().getDimensionPixelSize(R.dimen.tab_layout_height);
            if (getAppModule().tabProvider().isTabAtBottom()) {
                recyclerView.setPadding(0, 0, 0, padding);
            } else {
                recyclerView.setPadding(0, padding, 0, 0);
            }
        }
        return recyclerView;
    }

    @Override
    protected void onContentLoaded(ContentData data) {
        super.onContentLoaded(data);
    }

    @Override
    protected void onLoadSkipped() {

    }

    @Override
    protected void onSelectionChanged(int selectedCount) {

    }

    @Override
    protected void removePlaceholderItems(ContentData data) {
        super.removePlaceholderItems(data);
        List<IFlexItem> placeholderItems = adapter.getItemsByType(PlaceholderItem.class);
        if (CoreUtils.isNotEmpty(placeholderItems)) {
            for (IFlexItem iFlexItem : placeholderItems) {
                int index = adapter.indexOf(iFlexItem);
                if (index >= 0) {
                    adapter.removeItem(index);
                }
            }
        }
    }

    public int getFeedType() {
        return feedType;
    }

    /**
     * Hook read by filterGifPosts; StaggeredFeedFragment returns false so its grid keeps every
     * item.
     */
    protected boolean shouldFilterGifs() {
        return true;
    }
}

/*
 * Lists GIF files from device storage as posts, each titled with its file name. Reading requires
 * WRITE_EXTERNAL_STORAGE: onActivityCreated asks for it with request code 100, loadContentData
 * returns an empty list until it is granted, and the permission result either reloads the list or
 * finishes the activity. Removing a post deletes its GIF file, delete-all deletes every GIF
 * through GifFiles, and the activity title shows the file count after each load. Item clicks and
 * bookmark-change reloads are turned off.
 */
package core.app.screen.bookmark.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.support.v4.app.ActivityCompat;

import com.andatsoft.app.yougif.R;

import core.app.adapter.holder.BaseViewHolder;
import core.app.adapter.item.EmptyStateItem;
import core.app.data.ContentData;
import core.app.data.post.Post;
import core.app.download.GifDownloader;
import core.app.screen.BaseActivity;
import core.app.screen.bookmark.BookmarkActivity;
import core.app.util.GifFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OfflineBookmarkFragment extends BaseBookmarkFragment {
    private GifDownloader gifDownloader = new GifDownloader();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 matches the code passed in onActivityCreated(). A granted permission reloads; otherwise
        // the activity finishes.
        if (requestCode == 100) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                reload(true);
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Left empty, so clicking an item neither opens it nor runs the base class's flush of the
     * staged post.
     */
    @Override
    public void onItemClick(View v, BaseViewHolder holder) {

    }

    @Override
    protected ContentData loadContentData() {
        List<Post> posts = new ArrayList<>();
        // Without the permission this returns an empty list, not null; onActivityCreated() asks for the
        // permission.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return new ContentData(posts);
        }
        // A null result is treated as no files, giving an empty list.
        File[] gifFiles = GifFiles.listGifFiles(getContext());
        if (gifFiles != null) {
            for (File file : gifFiles) {
                Post post = new Post();
                post.setTitle(file.getName());
                post.setGifItem(Post.buildGifItemFromFile(file));
                // Each file becomes a post with view type 1056 and a GIF item built from the file.
                post.setViewType(1056);
                posts.add(post);
            }
        }
        return new ContentData(posts);
    }

    @Override
    protected EmptyStateItem createEmptyItem() {
        EmptyStateItem emptyStateItem = super.createEmptyItem();
        emptyStateItem.setDesc(getString(R.string.msg_offline_empty));
        return emptyStateItem;
    }

    @Override
    public boolean isItemActionEnabled() {
        return false;
    }

    @Override
    protected boolean hasSwipeToDelete() {
        return false;
    }

    @Override
    protected void onContentLoaded(ContentData contentData) {
        super.onContentLoaded(contentData);
        // A null result or one without data counts as 0, so the title then reads as zero
        // downloads.
        int size = 0;
        if (!(contentData == null || !contentData.hasData())) {
            size = contentData.getItems().size();
        }
        // For example, 4 files give the title downloaded_ formatted with 4; the isAdded check
        // keeps getString from running on a detached fragment.
        if (isAdded() && (getActivity() instanceof BookmarkActivity)) {
            ((BookmarkActivity) getActivity()).setTitleText(getString(R.string.downloaded_, Integer.valueOf(size)));
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.downloaded);
    }

    @Override
    protected void onDeleteAllClick() {
        ((BaseActivity) getActivity()).showAlertDialog(getString(R.string.msg_del_all_offline), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OfflineBookmarkFragment.this.deleteAll(false);
            }
        });
    }

    @Override
    protected void onBookmarksChanged() {
    }

    /**
     * A swiped post is removed by deleting its GIF file rather than a database row.
     */
    @Override
    protected void removeFromBookmarks(Post post) {
        if (post == null) {
            return;
        }
        GifFiles.deletePostGif(post);
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // A granted permission needs nothing here; otherwise the answer comes to
        // onRequestPermissionsResult with code 100.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

    /**
     * Deletes every GIF file through GifFiles, whatever list is shown.
     */
    @Override
    protected int removeAllAndCount(boolean keepBookmarks) {
        // keepBookmarks is ignored. The returned file count decides whether the success message is
        // shown.
        return GifFiles.deleteAllGifs();
    }
}

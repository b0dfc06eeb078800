/*
 * Lists posts saved under one category and post type, read from the database with category id "0"
 * when no category argument was given. getPostType returns 1 here, and subclasses override it. A
 * single removal calls removeSavedPost, and delete-all goes through removeAllSavedPosts with a
 * keep-bookmarks choice. For type 10 only, the confirmation dialog lets the user set that choice.
 * Bookmark-change reloads are turned off.
 */
package core.app.screen.bookmark.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.andatsoft.app.yougif.R;

import core.app.adapter.item.EmptyStateItem;
import core.app.database.AppDatabase;
import core.app.data.ContentData;
import core.app.data.category.Category;
import core.app.data.post.Post;
import core.app.screen.bookmark.BookmarkActivity;
import core.app.util.CoreUtils;

import java.util.List;

public class CategoryBookmarkFragment extends BaseBookmarkFragment {
    private Category category;
    /**
     * Starts true and keeps whatever the checkbox last set for the life of this instance; for
     * types other than 10 it never changes, so delete-all always passes true.
     */
    private boolean keepBookmarks = true;

    /**
     * True only when getPostType returns 10, which controls whether the dialog shows the
     * keep-bookmarks checkbox.
     */
    private boolean isRecentType() {
        return getPostType() == 10;
    }

    protected int getPostType() {
        return 1;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            category = bundle.getParcelable("category");
            // The activity title changes only when a category argument exists; without one the
            // activity keeps the title set in onAfterInit.
            if (category != null && (getActivity() instanceof BookmarkActivity)) {
                ((BookmarkActivity) getActivity()).setTitleText(getTitle());
            }
        }
    }

    @Override
    protected ContentData loadContentData() {
        // "0" is used for both the query and removeAllAndCount when no category was passed, so
        // both act on the same set of posts.
        String categoryId = "0";
        if (this.category != null) {
            categoryId = this.category.getId();
        }
        List<Post> posts = AppDatabase.getInstance().getPostDao().getSavedPosts(getCategoryKey(), categoryId, getCategoryType(), getPostType());
        if (CoreUtils.isNotEmpty(posts)) {
            Log.e("xxx", "onLoadItems offline: " + posts.size());
            for (Post post : posts) {
                // Unlike the base loader, no view type is set here; posts keep the one they were
                // read with.
                post.setUseDefaultAction(true);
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
    protected boolean hasSwipeToDelete() {
        return false;
    }

    @Override
    protected void onContentLoaded(ContentData contentData) {
        super.onContentLoaded(contentData);
        Log.e("xxx", "count: " + AppDatabase.getInstance().getPostDao().countSavedPosts("0"));
    }

    @Override
    public String getTitle() {
        if (this.category != null) {
            return this.category.getTitle();
        }
        return super.getTitle();
    }

    @Override
    protected void onDeleteAllClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.news_dialog_offline_delete_all, null);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.chk_box_keep_bookmark);
        // The checkbox starts from the current keepBookmarks value, so reopening the dialog shows
        // the previous choice.
        if (isRecentType()) {
            checkBox.setChecked(keepBookmarks);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    keepBookmarks = isChecked;
                }
            });
        } else {
            // Hidden for non-recent types, which leaves keepBookmarks at true; deleteAll(true)
            // then makes onDeleteAllDone reload the list.
            checkBox.setVisibility(View.GONE);
        }
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.delete_all), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // keepBookmarks reaches both removeAllSavedPosts and onDeleteAllDone.
                deleteAll(keepBookmarks);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }

    /**
     * Left empty so onResume does not reload this list when bookmarks change.
     */
    @Override
    protected void onBookmarksChanged() {
    }

    @Override
    protected void removeFromBookmarks(Post post) {
        if (post == null) {
            return;
        }
        AppDatabase database = AppDatabase.getInstance();
        if (database != null) {
            // The row is removed by post id and this fragment's post type, with no bookmark check
            // first.
            database.getPostDao().removeSavedPost(post.getId(), getPostType());
        }
    }

    @Override
    protected int removeAllAndCount(boolean keepBookmarks) {
        AppDatabase database = AppDatabase.getInstance();
        if (database != null) {
            // Uses the same category id as loadContentData so delete-all removes exactly the posts
            // that were listed.
            String categoryId = "0";
            if (this.category != null) {
                categoryId = this.category.getId();
            }
            return database.getPostDao().removeAllSavedPosts(keepBookmarks, categoryId, getPostType());
        }
        return 0;
    }

    @Override
    protected void onDeleteAllDone(boolean keepBookmarks) {
        // For example, a recent list deleted with the box checked reloads and shows any posts the
        // DAO kept; with the box unchecked it stays empty.
        super.onDeleteAllDone(keepBookmarks);
        // The list is reloaded only when keepBookmarks is true; otherwise it stays as cleared by
        // deleteAll.
        if (keepBookmarks) {
            reload(true);
        }
    }
}

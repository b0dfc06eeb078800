/*
 * Shows stored posts as a swipeable list with an action layout for undoing swipes, deleting all
 * and cancelling. Swiping is enabled only while that layout is open. A swiped post is removed from
 * the adapter and held in pendingDeletes until a later swipe, item click, cancel, pause or
 * delete-all flushes it through deletePostFromCache or deleteCachedPost into removeFromBookmarks;
 * the undo button puts it back instead. Delete-all clears the adapter, flushes the held post on a
 * worker thread, removes everything through removeAllAndCount and finishes in onDeleteAllDone.
 * Subclasses change what is loaded and deleted by overriding loadContentData, removeFromBookmarks,
 * removeAllAndCount and the dialog and empty-state hooks.
 */
package core.app.screen.bookmark.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.andatsoft.app.yougif.R;

import core.app.adapter.holder.BaseViewHolder;
import core.app.adapter.holder.StaggeredDescViewHolder;
import core.app.adapter.item.EmptyStateItem;
import core.app.database.AppDatabase;
import core.app.data.ContentData;
import core.app.data.base.IFlexItem;
import core.app.data.post.Post;
import core.app.screen.BaseActivity;
import core.app.screen.list.RecyclerListFragment;
import core.app.screen.bookmark.BookmarkActivity;
import core.app.util.CoreUtils;
import core.app.util.GifFiles;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class BaseBookmarkFragment extends RecyclerListFragment {
    /**
     * Mirrors whether actionLayout is visible; swipeCallback reads it to allow or block swipes.
     */
    protected boolean actionVisible;
    protected View actionLayout;
    protected TextView statusText;
    protected ImageButton undoButton;
    protected ImageButton deleteAllButton;
    protected ImageButton cancelButton;
    /**
     * After super.onRemoveFinished, refreshes the empty state and hides the activity's action menu
     * once the list has become empty.
     */
    private DefaultItemAnimator itemAnimator = new DefaultItemAnimator() {
        @Override
        public void onRemoveFinished(RecyclerView.ViewHolder holder) {
            super.onRemoveFinished(holder);
            BaseBookmarkFragment.this.adapter.updateEmptyState();
            if (BaseBookmarkFragment.this.adapter.isEmpty()) {
                BaseBookmarkFragment.this.setBookmarkMenuVisible(false);
            }
        }
    };
    private boolean hasPendingChanges;
    /**
     * Posts removed by swipe but not yet deleted, keyed by the adapter position each came from, so
     * undo hands restoreItems the posts in ascending position order.
     */
    private SortedMap<Integer, Post> pendingDeletes;
    private ItemTouchHelper.Callback swipeCallback = new ItemTouchHelper.Callback() {
        // Swiping is only enabled while the action layout is shown
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Rows held by StaggeredDescViewHolder never swipe, and other rows swipe only toward
            // START.
            if (!BaseBookmarkFragment.this.actionVisible || (viewHolder instanceof StaggeredDescViewHolder)) {
                return makeMovementFlags(0, 0);
            }
            return makeMovementFlags(0, ItemTouchHelper.START);
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Drag flags are 0 and long-press drag is off, so no drag starts and this return value
            // is never used.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The row is looked up by its current adapter position, which also becomes the key
            // used to restore it on undo.
            int pos = viewHolder.getAdapterPosition();
            IFlexItem item = BaseBookmarkFragment.this.adapter.getItem(pos);
            if (item instanceof Post) {
                BaseBookmarkFragment.this.stagePost(pos, (Post) item);
            }
            // The row leaves the adapter even when it is not a Post; such a row is not staged, so
            // undo cannot bring it back.
            BaseBookmarkFragment.this.adapter.removeItem(pos);
        }
    };

    // Only the last swiped post can be undone; earlier pending posts are deleted now
    private void stagePost(int position, Post post) {
        // The map is created on the first swipe, so there is nothing older to flush at that point.
        if (pendingDeletes == null) {
            pendingDeletes = new TreeMap<>();
        } else if (pendingDeletes.size() > 0) {
            for (Integer index : pendingDeletes.keySet()) {
                Post stagedPost = pendingDeletes.get(index);
                if (stagedPost != null) {
                    deletePostFromCache(stagedPost);
                }
            }
            pendingDeletes.clear();
        }
        // After this put, the stage holds exactly one post, the one just swiped.
        pendingDeletes.put(position, post);
        showUndoMessage(post.getTitle());
        // Makes onPause() notify BookmarkActivity.
        hasPendingChanges = true;
    }

    private void showUndoMessage(String postTitle) {
        statusText.setText(String.format(getString(R.string.msg_del_temp), postTitle));
        undoButton.setVisibility(View.VISIBLE);
    }

    private void undoPendingDeletes() {
        if (pendingDeletes != null && pendingDeletes.size() > 0) {
            // When the adapter reports empty while still holding one row, that row is cleared
            // first so the restored posts are not added next to it.
            if (adapter.getItemCount() == 1 && adapter.isEmpty()) {
                adapter.clear();
            }
            adapter.restoreItems(pendingDeletes);
            pendingDeletes.clear();
            if (!adapter.isEmpty()) {
                setBookmarkMenuVisible(true);
            }
        }
        // Runs even when nothing was staged, so the undo button is hidden and the guide text comes
        // back in every case.
        showUndoGuide();
    }

    private void showUndoGuide() {
        statusText.setText(getString(R.string.undo_guide));
        undoButton.setVisibility(View.GONE);
    }

    private void flushPendingInBackground() {
        flushPending(false);
    }

    private void updateBookmarkMenu() {
        if (getActivity() instanceof BookmarkActivity) {
            ((BookmarkActivity) getActivity()).setActionMenuSelected(actionLayout.getVisibility() == View.VISIBLE);
        }
    }

    private void toggleActionLayout() {
        // Toggles the layout's visibility; actionVisible then takes the new state, and with it the
        // rule that decides whether swipes are allowed.
        actionLayout.setVisibility(actionLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        actionVisible = actionLayout.getVisibility() == View.VISIBLE;
        updateBookmarkMenu();
    }

    /**
     * When synchronous, each post is deleted on the calling thread; otherwise each post gets its
     * own background task. Either way the stage ends up empty. Synchronized, since delete-all
     * flushes on a worker while a pause may flush on the main thread.
     */
    private synchronized void flushPending(boolean synchronous) {
        boolean hadPending = false;
        // A null or empty stage skips the loop, and only the log line runs.
        if (!(pendingDeletes == null || pendingDeletes.size() <= 0)) {
            hadPending = true;
            for (Integer index : pendingDeletes.keySet()) {
                Post stagedPost = pendingDeletes.get(index);
                if (stagedPost != null) {
                    // The synchronous path is used from deleteAll's worker thread, so each
                    // database delete runs inline; the other path is used from the main thread and
                    // starts one AsyncTask per post.
                    if (synchronous) {
                        deleteCachedPost(stagedPost);
                    } else {
                        deletePostFromCache(stagedPost);
                    }
                }
            }
            pendingDeletes.clear();
        }
        Log.e("xxx", "checkCacheItemsAndDelete. Has checked: " + hadPending);
    }

    private void setActionLayoutVisible(boolean actionLayoutVisible) {
        // The activity's menu button is set to the same visibility, so hiding the layout here also
        // hides the button.
        if (actionLayout != null) {
            actionLayout.setVisibility(actionLayoutVisible ? View.VISIBLE : View.GONE);
        }
        setBookmarkMenuVisible(actionLayoutVisible);
        updateBookmarkMenu();
    }

    private void setBookmarkMenuVisible(boolean visible) {
        if (getActivity() instanceof BookmarkActivity) {
            ((BookmarkActivity) getActivity()).setActionMenuVisible(visible);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When GifFiles reports a change for the activity, onBookmarksChanged runs; it reloads here and
        // does nothing in the subclasses.
        if (GifFiles.isBookmarkChanged(getActivity())) {
            onBookmarksChanged();
        }
    }

    @Override
    protected void onContentLoaded(ContentData contentData) {
        super.onContentLoaded(contentData);
        if (getActivity() instanceof BookmarkActivity) {
            ((BookmarkActivity) getActivity()).setActionMenuVisible(CoreUtils.isNotEmpty(contentData.getItems()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Makes any staged post permanent when the screen is left, because undo is no longer
        // reachable after that.
        flushPendingInBackground();
        if (hasPendingChanges) {
            notifyChanged(this, BookmarkActivity.class);
            hasPendingChanges = false;
        }
    }

    @Override
    public void onItemClick(View v, BaseViewHolder holder) {
        super.onItemClick(v, holder);
        // Opening an item commits the staged post, so the undo button is hidden and the guide text
        // is shown again.
        flushPendingInBackground();
        showUndoGuide();
    }

    protected void deletePostFromCache(final Post post) {
        // Runs on the thread pool. onUndoTimeout follows only if isAdded() holds. result is never null,
        // because deleteCachedPost returns an int.
        new AsyncTask() {
            protected Integer deleteInBackground(Void... voids) {
                return Integer.valueOf(BaseBookmarkFragment.this.deleteCachedPost(post));
            }

            protected void onDeleted(Integer result) {
                if (BaseBookmarkFragment.this.isAdded() && result != null) {
                    BaseBookmarkFragment.this.onUndoTimeout();
                }
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                return deleteInBackground((Void[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                onDeleted((Integer) o);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    protected ContentData loadContentData() {
        // Without a key or an item type there is no query to run, and null is returned in place of
        // empty content.
        if (getCategoryType() == null || getCategoryKey() == null) {
            return null;
        }
        List<Post> items = AppDatabase.getInstance().getPostDao().getBookmarks(getCategoryKey(), getCategoryType());
        if (CoreUtils.isNotEmpty(items)) {
            for (Post post : items) {
                // Each bookmark gets view type 20 and the default action before the adapter binds
                // it.
                post.setUseDefaultAction(true);
                post.setViewType(20);
            }
        }
        return new ContentData(items);
    }

    @Override
    protected boolean hasFooter() {
        return false;
    }

    @Override
    protected void onHideContent() {
        super.onHideContent();
        setActionLayoutVisible(false);
    }

    @Override
    protected boolean hasHeader() {
        return false;
    }

    @Override
    protected RecyclerView setupRecyclerView() {
        // Attaches the swipe handling and the removal animator to recyclerView before the
        // superclass finishes setting it up.
        new ItemTouchHelper(this.swipeCallback).attachToRecyclerView(recyclerView);
        recyclerView.setItemAnimator(this.itemAnimator);
        return super.setupRecyclerView();
    }

    @Override
    protected EmptyStateItem createEmptyItem() {
        EmptyStateItem emptyStateItem = super.createEmptyItem();
        emptyStateItem.setDesc(getString(R.string.msg_bookmark_empty));
        return emptyStateItem;
    }

    @Override
    protected void initViews() {
        super.initViews();
        actionLayout = findViewById(R.id.layout_action);
        // statusText and undoButton are used without a null check, so the layout must contain
        // tv_status and ib_undo; the delete-all and cancel buttons are optional.
        statusText = (TextView) rootView.findViewById(R.id.tv_status);
        statusText.setText(getString(R.string.undo_guide));
        undoButton = (ImageButton) rootView.findViewById(R.id.ib_undo);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseBookmarkFragment.this.undoPendingDeletes();
            }
        });
        deleteAllButton = (ImageButton) rootView.findViewById(R.id.ib_del_all);
        if (deleteAllButton != null) {
            deleteAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseBookmarkFragment.this.onDeleteAllClick();
                }
            });
        }
        cancelButton = (ImageButton) rootView.findViewById(R.id.ib_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel commits the staged post first, then toggles the action layout closed
                    // and restores the guide text.
                    BaseBookmarkFragment.this.flushPendingInBackground();
                    BaseBookmarkFragment.this.resetActionState();
                }
            });
        }
    }

    @Override
    protected boolean hasSwipeToDelete() {
        // Returns false; removal by swipe here comes from swipeCallback.
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.news_fragment_bookmark;
    }

    /**
     * Returns 0 in every case, including a null post, so callers get no deletion count from it.
     */
    protected int deleteCachedPost(Post post) {
        if (post == null) {
            return 0;
        }
        removeFromBookmarks(post);
        return 0;
    }

    protected String getCategoryKey() {
        return getPageConfig().getKey();
    }

    protected Class getCategoryType() {
        return getPageConfig().getItemType();
    }

    public String getTitle() {
        return getString(R.string.bookmarked_news);
    }

    /**
     * The layout is toggled before the flush, which means the staged post is committed whether the
     * layout opens or closes.
     */
    public void onActionMenuClick() {
        resetActionState();
        flushPendingInBackground();
    }

    protected void resetActionState() {
        // Toggles the layout rather than forcing it closed; only when the result is hidden does
        // the guide text replace any undo message.
        toggleActionLayout();
        if (!actionVisible) {
            showUndoGuide();
        }
    }

    /**
     * Called on the main thread after each background single-post delete while the fragment is
     * still added; it does nothing here.
     */
    protected void onUndoTimeout() {
    }

    /**
     * Asks for confirmation, naming getTitle() in the message, and only the positive answer starts
     * deleteAll without keeping bookmarks.
     */
    protected void onDeleteAllClick() {
        ((BaseActivity) getActivity()).showAlertDialog(String.format(getString(R.string.msg_del_all), getTitle()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseBookmarkFragment.this.deleteAll(false);
            }
        });
    }

    /**
     * Reloads the list when onResume sees a bookmark change reported by GifFiles.
     */
    protected void onBookmarksChanged() {
        reload(true);
    }

    protected void removeFromBookmarks(Post post) {
        if (post == null) {
            return;
        }
        AppDatabase database = AppDatabase.getInstance();
        // The bookmark flag is checked first, so a post that is no longer bookmarked causes no
        // remove call; with no database instance nothing happens.
        if (database != null && database.getPostDao().isBookmarked(post.getId())) {
            database.getPostDao().removeBookmark(post.getId());
        }
    }

    protected void deleteAll(final boolean keepBookmarks) {
        // onPreExecute and onPostExecute run on the main thread and the body runs on the thread
        // pool, so the adapter is cleared before the database work and the UI is updated only
        // after it.
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                // The list is cleared and the loading view shown right away; resetActionState then
                // toggles the action layout, normally closing it because delete-all is pressed
                // from inside that layout.
                adapter.clear();
                showLoading();
                resetActionState();
            }

            protected Integer deleteAllInBackground(Void... params) {
                // The staged post is committed synchronously before the bulk delete, so it cannot
                // be flushed again later against rows that are already gone.
                flushPending(true);
                return Integer.valueOf(removeAllAndCount(keepBookmarks));
            }

            protected void onAllDeleted(Integer removedCount) {
                if (isAdded() && removedCount != null) {
                    Log.d("BookmarkFragment", "onPostExecute() called with: integer = [" + removedCount + "]");
                    // A count of 3 shows the success message, while 0 shows nothing; the loading
                    // view is hidden and onDeleteAllDone runs in both cases.
                    if (removedCount.intValue() > 0) {
                        ((BaseActivity) getActivity()).showMessage(BaseBookmarkFragment.this.getString(R.string.msg_del_all_success));
                    }
                    hideLoading();
                    onDeleteAllDone(keepBookmarks);
                }
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                return deleteAllInBackground((Void[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                onAllDeleted((Integer) o);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    protected int removeAllAndCount(boolean keepBookmarks) {
        // Returns the number of bookmarks the DAO reports as removed, or 0 when there is no
        // database instance.
        AppDatabase database = AppDatabase.getInstance();
        if (database != null) {
            // keepBookmarks is ignored here; subclasses use it.
            return database.getPostDao().removeAllBookmarks();
        }
        return 0;
    }

    protected void onDeleteAllDone(boolean keepBookmarks) {
        // Refreshes the empty state of the already cleared adapter, then closes the action layout
        // and hides the menu button.
        if (adapter != null) {
            adapter.updateEmptyState();
        }
        setActionLayoutVisible(false);
        // Marks a change so that onPause() notifies the activity after a delete-all.
        hasPendingChanges = true;
    }
}

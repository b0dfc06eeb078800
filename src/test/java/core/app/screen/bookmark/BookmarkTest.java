/*
 * Drives BookmarkActivity across the list screens that its "data" extra selects; the assertions
 * show 5 for downloaded GIFs, 2 for bookmarks, 3 for recent posts and 1 for saved posts. Each test
 * seeds the PostDao or the public Downloads folder and opens the screen through open, which waits
 * for the list to load. It then uses the action layout's swipe, undo and delete-all controls and
 * polls until the deletes, which run off the main thread, reach the database or disk. Swipes call
 * the fragment's own ItemTouchHelper callback.
 */
package core.app.screen.bookmark;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.andatsoft.app.yougif.R;

import core.app.AppTestBase;
import core.app.adapter.ItemAdapter;
import core.app.adapter.item.EmptyStateItem;
import core.app.data.post.Post;
import core.app.database.AppDatabase;
import core.app.database.PostDao;
import core.app.screen.bookmark.fragment.BaseBookmarkFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookmarkTest extends AppTestBase {
    /**
     * Set by open and read by swipe, so open must run before any swipe or button click.
     */
    private BookmarkActivity activity;

    private static Post post(String id, String title) throws Exception {
        // Every post gets category_id "funny"; the id is what the DAO assertions check.
        return Post.fromJson(new JSONObject().put("id", id).put("title", title).put("category_id", "funny"));
    }

    private PostDao dao() {
        return AppDatabase.getInstance().getPostDao();
    }

    /**
     * settle lets the screen's background load post its rows before they are counted. An empty
     * list still counts as one row, its EmptyStateItem, so open(2, 1) can mean one bookmark or
     * none.
     */
    private ItemAdapter open(int data, int rows) throws Exception {
        activity = start(BookmarkActivity.class, new Intent(app, BookmarkActivity.class).putExtra("data", data));
        settle();
        ItemAdapter adapter = (ItemAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
        assertEquals(rows, adapter.getItemCount());
        return adapter;
    }

    /**
     * Counts only Post items, so an empty-state row never shows up as a title.
     */
    private List<String> titles(ItemAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (Post post : adapter.<Post>getItemsByType(Post.class)) {
            titles.add(post.getTitle());
        }
        return titles;
    }

    /**
     * Swipes a row away as ItemTouchHelper does once the action layout is open.
     */
    private void swipe(int position) throws Exception {
        // swipeCallback is private to BaseBookmarkFragment and is read from the fragment tagged
        // "BookmarkFragment"; holderAt lays the list out first so the swiped holder exists.
        Field field = BaseBookmarkFragment.class.getDeclaredField("swipeCallback");
        field.setAccessible(true);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        ((ItemTouchHelper.Callback) field.get(activity.getSupportFragmentManager().findFragmentByTag("BookmarkFragment")))
                .onSwiped(holderAt(list, position), ItemTouchHelper.END);
        // idle runs the UI work that the swipe posts before the caller checks the list.
        idle();
    }

    private void confirm(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // which is a DialogInterface button constant; the dialog must already be showing, because
        // this takes the latest one.
        dialog.getButton(which).performClick();
    }

    @Test
    public void downloadedScreenListsGifFilesNewestFirstAndUndoesTheLastSwipe() throws Exception {
        // Writing to the public Downloads folder needs this permission to be granted first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "silax_gifs");
        dir.mkdirs();
        // The mp4 file checks that only .gif files are listed. Modified times are 1,000,000,
        // 2,000,000 and 3,000,000 ms, so new.gif is newer than old.gif and comes first.
        String[] names = {"old.gif", "new.gif", "clip.mp4"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(dir, names[i]);
            new FileOutputStream(file).close();
            file.setLastModified(1000000L * (i + 1));
        }

        // Two rows: the two GIF files, with the mp4 left out.
        ItemAdapter adapter = open(5, 2);
        assertEquals("[new.gif, old.gif]", titles(adapter).toString());
        assertEquals(1056, adapter.getItem(0).getViewType());
        assertEquals("Downloaded (2)", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        activity.findViewById(R.id.action_menu).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_action).getVisibility());
        // Both swipes use position 0: the first removes new.gif and the second then removes
        // old.gif. Undo brings back only old.gif, the last one swiped, so new.gif stays removed
        // and its file is deleted.
        swipe(0);
        swipe(0);
        activity.findViewById(R.id.ib_undo).performClick();
        assertEquals("[old.gif]", titles(adapter).toString());
        // The file is deleted off the main thread, so the test polls instead of checking once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !new File(dir, "new.gif").exists();
            }
        });
        assertTrue(new File(dir, "old.gif").exists());

        // After confirming, the list becomes a single EmptyStateItem and the remaining file goes
        // too.
        activity.findViewById(R.id.ib_del_all).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getItemCount() == 1 && adapter.getItem(0) instanceof EmptyStateItem;
            }
        });
        assertFalse(new File(dir, "old.gif").exists());
    }

    @Test
    public void bookmarksScreenShowsBookmarkedPostsAndItsEmptyState() throws Exception {
        // Stored straight through the DAO, so the bookmarks screen must read it from the database.
        dao().setBookmarked(post("f1", "Cat falls off sofa"), true);
        ItemAdapter adapter = open(2, 1);
        assertEquals("[Cat falls off sofa]", titles(adapter).toString());
        assertEquals(20, adapter.getItem(0).getViewType());

        activity.findViewById(R.id.action_menu).performClick();
        // After the swipe the screen is paused, and the test then polls until the stored bookmark
        // is cleared.
        swipe(0);
        controller.pause();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dao().isBookmarked("f1");
            }
        });
        // Reopening gives the single empty-state row with its message.
        adapter = open(2, 1);
        assertEquals(activity.getString(R.string.msg_bookmark_empty), adapter.getItem(0).getDesc());
    }

    @Test
    public void recentScreenDeletesAllButKeepsBookmarksWhenChecked() throws Exception {
        // f1 is both bookmarked and saved with 10; f2 is saved with 10 and f3 with 1. The recent
        // screen lists the two rows stored with 10, while f3 belongs to the saved screen, as the
        // last test shows.
        Post bookmarked = post("f1", "Cat falls off sofa");
        dao().setBookmarked(bookmarked, true);
        dao().savePost(bookmarked, "post", 10);
        dao().savePost(post("f2", "Baby laughing"), "post", 10);
        dao().savePost(post("f3", "Office chair race"), "post", 1);
        ItemAdapter adapter = open(3, 2);
        assertEquals(2, titles(adapter).size());

        activity.findViewById(R.id.action_menu).performClick();
        activity.findViewById(R.id.ib_del_all).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The keep-bookmark box starts checked. Confirming with it checked deletes f2 but keeps
        // the bookmarked f1, and leaves f3 under 1 alone.
        assertTrue(((CheckBox) dialog.findViewById(R.id.chk_box_keep_bookmark)).isChecked());
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return dao().getSavedPosts("post", "0", Post.class, 10).size() == 1;
            }
        });
        assertEquals("f1", dao().getSavedPosts("post", "0", Post.class, 10).get(0).getId());
        assertEquals(1, dao().getSavedPosts("post", "0", Post.class, 1).size());
    }

    @Test
    public void recentDeleteAllBoxShowsTheValueInForceAfterACancel() throws Exception {
        // Same seed as above, but the box is turned off and the first dialog is cancelled.
        Post bookmarked = post("f1", "Cat falls off sofa");
        dao().setBookmarked(bookmarked, true);
        dao().savePost(bookmarked, "post", 10);
        dao().savePost(post("f2", "Baby laughing"), "post", 10);
        open(3, 2);

        activity.findViewById(R.id.action_menu).performClick();
        activity.findViewById(R.id.ib_del_all).performClick();
        ((CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.chk_box_keep_bookmark)).setChecked(false);
        confirm(DialogInterface.BUTTON_NEGATIVE);
        activity.findViewById(R.id.ib_del_all).performClick();
        // The reopened dialog shows the box still unchecked, so cancelling does not restore the
        // default. Confirming then deletes the bookmarked f1 as well.
        assertFalse(((CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.chk_box_keep_bookmark)).isChecked());
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dao().getSavedPosts("post", "0", Post.class, 10).isEmpty();
            }
        });
    }

    /**
     * Checks that recreating the activity keeps its screen.
     */
    @Test
    public void recreatedScreenKeepsItsRestoredListAndTitle() throws Exception {
        dao().savePost(post("f2", "Baby laughing"), "post", 10);
        open(3, 1);
        // recreate builds a new activity instance, so the field is read again from the controller
        // after settle.
        controller.recreate();
        settle();
        activity = (BookmarkActivity) controller.get();
        assertEquals(activity.getString(R.string.recent_news), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("[Baby laughing]", titles((ItemAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter()).toString());
    }

    /**
     * The saved screen lists only f3, stored with 1. Delete all clears those rows and leaves f2,
     * stored with 10, in place.
     */
    @Test
    public void savedScreenListsSavedPostsAndDeletesThemAll() throws Exception {
        dao().savePost(post("f3", "Office chair race"), "post", 1);
        dao().savePost(post("f2", "Baby laughing"), "post", 10);
        ItemAdapter adapter = open(1, 1);
        assertEquals("[Office chair race]", titles(adapter).toString());

        activity.findViewById(R.id.action_menu).performClick();
        activity.findViewById(R.id.ib_del_all).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dao().getSavedPosts("post", "0", Post.class, 1).isEmpty();
            }
        });
        assertEquals(1, dao().getSavedPosts("post", "0", Post.class, 10).size());
    }
}

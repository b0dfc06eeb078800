/*
 * Opens DetailActivity the way a tap on a row of the bookmark screens does, using posts that the
 * stub server serves, and checks its pager of post pages: a blank page before the posts, the
 * detail rows, bookmarking, links, sharing, hands-free scrolling, offline reopening, video pause
 * and font size. trending fetches the posts through the app's API; openFromBookmarks stores them
 * and taps the first row. page and pageAdapter read the current PostDetailFragment's list, and
 * waitForPage polls until it has enough TextItems. Private members are reached through reflection
 * where a test needs them.
 */
package core.app.screen.detail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.andatsoft.app.yougif.R;

import core.app.AppContainer;
import core.app.AppTestBase;
import core.app.adapter.ItemAdapter;
import core.app.adapter.holder.TextContentViewHolder;
import core.app.adapter.item.TextItem;
import core.app.data.base.IFlexItem;
import core.app.data.post.Post;
import core.app.database.AppDatabase;
import core.app.database.PostDao;
import core.app.screen.bookmark.BookmarkActivity;
import core.app.screen.setting.SettingsFragment;
import core.app.screen.detail.content.DetailPagerFragment;
import core.app.screen.detail.content.PostDetailFragment;
import core.app.text.LinkClickMovementMethod;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.StubGifServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailTest extends AppTestBase {
    /**
     * Set by openFirstRow; page and pager read from it, so every test opens a detail screen first.
     */
    private DetailActivity detail;

    private PostDao dao() {
        return AppDatabase.getInstance().getPostDao();
    }

    /**
     * Fetches the trending category from the stub server through the app's API and returns the
     * items directly, so the posts are ready before any screen opens.
     */
    private List<IFlexItem> trending() {
        Bundle params = new Bundle();
        params.putString("category", "trending");
        return AppContainer.getInstance().getApi().fetch(app, "api/posts", params).getItems();
    }

    /**
     * Opens the posts from the bookmarks screen, as a tap on its first row does.
     */
    private DetailActivity openFromBookmarks(Post... posts) throws Exception {
        // Bookmarks the posts last to first with a short sleep between them, so the first argument
        // is stored last. The tests then expect it as the first row and page, and the others in
        // argument order.
        for (int i = posts.length - 1; i >= 0; i--) {
            dao().setBookmarked(posts[i], true);
            Thread.sleep(5);
        }
        return openFirstRow(2, posts.length);
    }

    /**
     * Opens the bookmark screen of that "data" (2 bookmarks, 1 saved) and taps its first row.
     */
    private DetailActivity openFirstRow(int screen, int rows) throws Exception {
        // screen is the "data" extra; settle must run before the count so the list's background
        // load has posted its rows.
        BookmarkActivity bookmarks = start(BookmarkActivity.class, new Intent(app, BookmarkActivity.class).putExtra("data", screen));
        RecyclerView list = bookmarks.findViewById(R.id.recycler_view);
        settle();
        assertEquals(rows, list.getAdapter().getItemCount());
        // The tap only records the intent with the shadow; start then launches DetailActivity with
        // it, and the DetailActivity started here is the one the tests read.
        holderAt(list, 0).itemView.findViewById(R.id.layout_content).performClick();
        detail = start(DetailActivity.class, shadowOf(bookmarks).getNextStartedActivity());
        return detail;
    }

    private ViewPager pager() {
        return detail.findViewById(R.id.pager);
    }

    private PostDetailFragment page() {
        // The current page comes from the DetailPagerFragment in the container, and the cast
        // assumes a post page, not the blank one.
        return (PostDetailFragment) ((DetailPagerFragment) detail.getSupportFragmentManager()
                .findFragmentById(R.id.container)).getCurrentPage();
    }

    /**
     * Waits for at least textItems TextItems, not for every row, so callers that check other rows
     * settle or wait again.
     */
    private ItemAdapter waitForPage(final int textItems) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page() != null && page().getView() != null && pageAdapter().countItems(TextItem.class) >= textItems;
            }
        });
        return pageAdapter();
    }

    private ItemAdapter pageAdapter() {
        return (ItemAdapter) ((RecyclerView) page().getView().findViewById(R.id.recycler_view)).getAdapter();
    }

    @Test
    public void opensThePostsAfterABlankPageShowsTheirDetailAndClosesOnTheBlankPage() throws Exception {
        // Two posts give three pages: the blank page at 0 and the posts at 1 and 2, and the pager
        // opens on the first post.
        List<IFlexItem> posts = trending();
        openFromBookmarks((Post) posts.get(0), (Post) posts.get(1));
        assertEquals(1, pager().getCurrentItem());
        assertEquals(3, pager().getAdapter().getCount());

        ItemAdapter items = waitForPage(2);
        // waitForPage only ensures the text rows; settle lets the other rows arrive before they
        // are counted.
        settle();
        assertEquals("Dancing robot", ((TextView) page().getView().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(1, items.countItemsByType(1051));
        assertEquals(1, items.countItemsByType(1220));
        assertEquals(1, items.countItemsByType(1610));
        // Opening the post also stores it through the DAO: t1 comes first among the rows stored
        // with 10, and two rows are stored with 1.
        assertEquals("t1", dao().getSavedPosts("post", "0", Post.class, 10).get(0).getId());
        assertEquals(2, dao().getSavedPosts("post", "0", Post.class, 1).size());

        pager().setCurrentItem(2, false);
        waitForPage(2);
        assertEquals("Skateboard fail", ((TextView) page().getView().findViewById(R.id.tv_title)).getText().toString());

        // Going to the blank page and then reporting an idle scroll state finishes the activity.
        // The callback is delivered by hand to each listener in ViewPager's private list.
        pager().setCurrentItem(0, false);
        Field listeners = ViewPager.class.getDeclaredField("mOnPageChangeListeners");
        listeners.setAccessible(true);
        for (ViewPager.OnPageChangeListener listener : (List<ViewPager.OnPageChangeListener>) listeners.get(pager())) {
            listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        }
        assertTrue(detail.isFinishing());
    }

    @Test
    public void bookmarkButtonTogglesTheStoredBookmark() throws Exception {
        // The post is already bookmarked when opened, so the first click clears it and the second
        // sets it again; the DAO shows each change right after the click.
        Post post = (Post) trending().get(2);
        openFromBookmarks(post);
        waitForPage(2);
        page().getView().findViewById(R.id.ib_bookmark).performClick();
        assertFalse(dao().isBookmarked("t3"));
        page().getView().findViewById(R.id.ib_bookmark).performClick();
        assertTrue(dao().isBookmarked("t3"));
    }

    @Test
    public void linksOpenVideoOrBrowserAndOthersAreInvalid() throws Exception {
        openFromBookmarks((Post) trending().get(0));
        ItemAdapter items = waitForPage(2);
        RecyclerView list = page().getView().findViewById(R.id.recycler_view);
        TextContentViewHolder text = null;
        // Stops at the first row of type 1600; holderAt lays it out so its TextView and movement
        // method exist.
        for (int i = 0; text == null; i++) {
            if (items.getItem(i).getViewType() == 1600) text = holderAt(list, i);
        }
        LinkClickMovementMethod links = (LinkClickMovementMethod) ((TextView) text.itemView.findViewById(R.id.tv_content)).getMovementMethod();
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "player";
        player.activityInfo.name = "Player";
        Intent video = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(server.getBaseUrl() + "video/t1.mp4"), "video/*");
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse(server.getBaseUrl() + "page/t1.html"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(video, player);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(page, player);

        links.onLinkClick(server.getBaseUrl() + "video/t1.mp4");
        assertEquals("video/*", shadowOf(detail).getNextStartedActivity().getType());
        links.onLinkClick(server.getBaseUrl() + "page/t1.html");
        assertEquals(page.getData(), shadowOf(detail).getNextStartedActivity().getData());
        links.onLinkClick("ftp://example/file");
        assertNull(shadowOf(detail).getNextStartedActivity());
        // idle lets the message appear before the window's texts are collected.
        idle();
        assertTrue(texts(detail.getWindow().getDecorView()).contains(app.getString(R.string.msg_link_invalid)));
    }

    @Test
    public void detailThatFailsOnlineShowsThePostWithTheError() throws Exception {
        // The server has no post "zz", so the online load fails; the page still shows the post,
        // with the error text, and nothing is stored with 1.
        Post missing = Post.fromJson(new JSONObject("{\"id\":\"zz\",\"title\":\"Gone\",\"category_name\":\"Trending\"}"));
        openFromBookmarks(missing);
        final ItemAdapter items = waitForPage(1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (TextItem item : items.<TextItem>getItemsByType(TextItem.class)) {
                    if (app.getString(R.string.text_load_post_detail_error).equals(item.getText().toString())) return true;
                }
                return false;
            }
        });
        assertTrue(dao().getSavedPosts("post", "0", Post.class, 1).isEmpty());
    }

    @Test
    public void failedOnlineLoadOfAPageDetachedMeanwhileGivesTheDefaultRows() throws Exception {
        openFromBookmarks(Post.fromJson(new JSONObject("{\"id\":\"zz\",\"title\":\"Gone\"}")));
        waitForPage(1);
        PostDetailFragment page = page();
        // The page's activity is destroyed before the private loadOnlineItems is called with null,
        // so the result must come without a live screen: one TextItem holding the title.
        controller.pause().stop().destroy();
        Method loadOnline = PostDetailFragment.class.getDeclaredMethod("loadOnlineItems", List.class);
        loadOnline.setAccessible(true);
        List<IFlexItem> items = (List<IFlexItem>) loadOnline.invoke(page, (Object) null);
        assertEquals("Gone", ((TextItem) items.get(0)).getText().toString());
        assertEquals(1, items.size());
    }

    @Test
    public void handsFreeScrollsThenMovesToTheNextPageAndPauses() throws Exception {
        List<IFlexItem> posts = trending();
        // Two posts give pages 1 and 2; hands-free starts on page 1.
        openFromBookmarks((Post) posts.get(1), (Post) posts.get(3));
        waitForPage(2);
        detail.findViewById(R.id.ib_auto_scroll).performClick();
        idle();
        assertTrue(texts(detail.getWindow().getDecorView()).contains(app.getString(R.string.msg_auto_scroll_enabled)));

        // Moves the main looper clock one second at a time, up to 40 seconds, until the pager
        // leaves page 1, then expects page 2.
        for (int i = 0; i < 40 && pager().getCurrentItem() == 1; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(2, pager().getCurrentItem());

        // The second click is followed by 60 seconds that must leave the pager on the last page.
        detail.findViewById(R.id.ib_auto_scroll).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(2, pager().getCurrentItem());
    }

    @Test
    public void shareButtonOffersTheShareAppsElseSharesPlainText() throws Exception {
        openFromBookmarks((Post) trending().get(0));
        waitForPage(2);
        page().getView().findViewById(R.id.ib_share).performClick();
        // With no share app registered, the tap starts a chooser whose inner intent carries the
        // GIF URL as text.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("gif/t1.gif"));

        // This local shadows the app field, so the app itself is reached as this.app. Registering
        // one ACTION_SEND text/plain app makes the next tap show a popup with that one target.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "messenger";
        app.activityInfo.name = "Send";
        app.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = "messenger";
        shadowOf(this.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
        // The screen is paused and resumed before the second tap.
        controller.pause().resume();
        page().getView().findViewById(R.id.ib_share).performClick();
        idle();
        android.widget.PopupWindow popup = shadowOf(this.app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        android.widget.ListView targets = (android.widget.ListView) popup.getContentView();
        assertEquals(1, targets.getAdapter().getCount());
        // Picking the only target sends the same text straight to that app's package.
        targets.performItemClick(targets.getAdapter().getView(0, null, targets), 0, 0);
        Intent sent = shadowOf(detail).getNextStartedActivity();
        assertEquals("messenger", sent.getComponent().getPackageName());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("gif/t1.gif"));
    }
    @Test
    public void savedPostOpensOfflineAfterARestart() throws Exception {
        openFromBookmarks((Post) trending().get(0));
        waitForPage(2);
        // The app is restarted through setUpApp and the server stopped, so the saved screen (data
        // 1) must show the post's rows from stored data.
        controller.pause().stop().destroy();
        setUpApp();
        server.stop();
        try {
            openFirstRow(1, 1);
            final ItemAdapter items = waitForPage(2);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return items.countItemsByType(1220) == 1 && items.countItemsByType(1610) == 1;
                }
            });
        } finally {
            // Starts a new server even on failure and stores it in the static field, which later
            // tests and stopServer use.
            server = StubGifServer.start(0);
        }
    }

    @Test
    public void videoPausesWhenItsPageIsLeftAndResumesWithIt() throws Exception {
        openFromBookmarks((Post) trending().get(0));
        ItemAdapter items = waitForPage(2);
        RecyclerView list = page().getView().findViewById(R.id.recycler_view);
        // Finds the video WebView in the first 1220 row; pausing and resuming the activity must
        // pause and resume that WebView.
        WebView video = holderAt(list, items.indexOf(items.getItemsByType(1220).get(0))).itemView.findViewById(R.id.video_web_view);
        assertFalse(shadowOf(video).wasOnPauseCalled());
        controller.pause();
        assertTrue(shadowOf(video).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(video).wasOnResumeCalled());
    }

    @Test
    public void fontSizeFromTheSettingsScalesTheDetailText() throws Exception {
        Activity home = startLauncher();
        home.findViewById(R.id.ib_menu).performClick();
        idle();
        SeekBar size = findFragment((FragmentActivity) home, SettingsFragment.class).getView().findViewById(R.id.sb_setting_font_size);
        // Progress 75 takes effect when tracking stops, and the detail text must then be 1.25
        // times the size in a freshly inflated layout.
        size.setProgress(75);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);

        openFromBookmarks((Post) trending().get(0));
        ItemAdapter items = waitForPage(2);
        RecyclerView list = page().getView().findViewById(R.id.recycler_view);
        TextView text = holderAt(list, items.indexOf(items.getItemsByType(1600).get(0))).itemView.findViewById(R.id.tv_content);
        TextView base = LayoutInflater.from(detail).inflate(R.layout.holder_text_content, null).findViewById(R.id.tv_content);
        assertEquals(base.getTextSize() * 1.25f, text.getTextSize(), 0.01f);
    }
}

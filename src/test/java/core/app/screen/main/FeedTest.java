/*
 * Robolectric tests that drive the home screen's feed tabs against the test server and check the
 * shared ItemAdapter of each tab's list. They cover loading, paging on scroll, a tap that swaps a
 * row between view types 1050 and 1055, GIF download with and without storage permission, share
 * intents, leaving a post out, the empty state, placeholder placement and the staggered tab's
 * search. openTab reaches a tab through the pager and waits for posts, while showTab puts a
 * fragment built from tab JSON straight into the container. Both store the started activity in the
 * activity field, which later checks on started intents and permission requests read, so one of
 * them must run first.
 */
package core.app.screen.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.andatsoft.app.yougif.R;

import core.app.AppContainer;
import core.app.AppTestBase;
import core.app.adapter.ItemAdapter;
import core.app.adapter.holder.GifPrimaryViewHolder;
import core.app.adapter.holder.RandomBackgroundViewHolder;
import core.app.adapter.holder.ShareViewHolder;
import core.app.adapter.item.EmptyStateItem;
import core.app.data.config.TabItem;
import core.app.data.post.Post;
import core.app.screen.main.feed.GifDownloadFragment;
import core.app.screen.main.feed.StaggeredFeedFragment;
import core.app.screen.search.SearchActivity;
import core.app.view.DynamicHeightImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedTest extends AppTestBase {
    /**
     * Written by openTab and showTab; tests read it afterwards through shadowOf, so it is null
     * until one of those has run.
     */
    private Activity activity;

    /**
     * Starts the home screen, jumps the pager to the given tab without smooth scrolling, and
     * returns that tab's RecyclerView once a fragment of the given type exists and its adapter
     * holds at least the given number of Post items.
     */
    private <T extends GifDownloadFragment> RecyclerView openTab(int tab, Class<T> type, final int posts) throws Exception {
        activity = startLauncher();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(tab, false);
        // A one-element array lets the anonymous Callable hand the found fragment back out, since
        // it cannot assign a captured local.
        final GifDownloadFragment[] feed = new GifDownloadFragment[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The lookup is repeated on each check because the fragment can be absent at
                // first; the null test on the next line covers that case before getView is
                // touched.
                feed[0] = findFragment((FragmentActivity) activity, type);
                return feed[0] != null && adapterOf(feed[0].getView().findViewById(R.id.recycler_view)).countItems(Post.class) >= posts;
            }
        });
        return feed[0].getView().findViewById(R.id.recycler_view);
    }

    /**
     * Shows the home screen with a feed of that tab config in place of the pager.
     */
    private ItemAdapter showTab(String tabJson) throws Exception {
        activity = startLauncher();
        TabItem tab = TabItem.fromJson(new JSONObject(tabJson));
        // The provider builds the fragment for position 0, and the cast assumes these configs
        // yield a GifDownloadFragment; commitNow on the next line runs the replace at once, so
        // getView is ready when the adapter is read.
        GifDownloadFragment feed = (GifDownloadFragment) AppContainer.getInstance().tabProvider().newTabFragment(tab, 0);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().replace(R.id.container, feed).commitNow();
        return adapterOf(feed.getView().findViewById(R.id.recycler_view));
    }

    /**
     * Throws ClassCastException if the view is not a RecyclerView or its adapter is not an
     * ItemAdapter.
     */
    private static ItemAdapter adapterOf(View list) {
        return (ItemAdapter) ((RecyclerView) list).getAdapter();
    }

    /**
     * A finger's tap (down, then up) on the list at the middle of the row's GIF.
     */
    private void tapGif(RecyclerView list, RecyclerView.ViewHolder row) {
        // The touch point has to be given in the list's own coordinates, so both window positions
        // are read and subtracted.
        View gif = row.itemView.findViewById(R.id.iv_gif);
        int[] at = new int[2];
        int[] origin = new int[2];
        gif.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // Centre of the GIF relative to the list: for example, a GIF at window x 0 and 320 wide
        // inside a list at window x 0 gives x = 0 - 0 + 160 = 160.
        float x = at[0] - origin[0] + gif.getWidth() / 2f;
        float y = at[1] - origin[1] + gif.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, both with meta state 0, form a tap rather
        // than a drag; sending them to the list leaves it to the list's own touch handling to find
        // the row that was hit.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the work posted by the tap run, so the caller sees the row after it has changed.
        idle();
    }

    /**
     * Taps row 0's GIF and returns the holder now at position 0; the caller's ShareViewHolder type
     * assumes the tap switched that row to the share layout.
     */
    private ShareViewHolder openShareRow(RecyclerView list) throws Exception {
        tapGif(list, holderAt(list, 0));
        return holderAt(list, 0);
    }

    @Test
    public void feedShowsTheTabsGifsAndPagesToTheEnd() throws Exception {
        final RecyclerView list = openTab(0, GifDownloadFragment.class, 10);
        final ItemAdapter adapter = adapterOf(list);
        // Title and view type 1050 of the first post come from the test server's data for tab 0.
        assertEquals("Dancing robot", ((Post) adapter.getItem(0)).getTitle());
        assertEquals(1050, adapter.getItem(0).getViewType());

        final GifPrimaryViewHolder first = holderAt(list, 0);
        // The GIF is checked only once its pb_loading view is GONE, so the drawable and measured
        // size below are read after loading ends.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.itemView.findViewById(R.id.pb_loading).getVisibility() == View.GONE;
            }
        });
        DynamicHeightImageView gif = first.itemView.findViewById(R.id.iv_gif);
        assertNotNull(gif.getDrawable());
        // The view's height-to-width ratio must be 240 / 320 = 0.75, within 0.01.
        assertEquals(240f / 320, gif.getMeasuredHeight() / (float) gif.getMeasuredWidth(), 0.01f);

        // Paging from 10 posts: the first pass must reach exactly 20 posts and the second exactly
        // 25.
        for (final int count : new int[]{20, 25}) {
            // Asks for the holder four rows from the current end before scrolling 200 px; the
            // returned holder is unused.
            holderAt(list, adapter.getItemCount() - 4);
            list.scrollBy(0, 200);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return adapter.countItems(Post.class) == count;
                }
            });
        }
        // Once 25 posts are loaded, the last position holds an item of view type 1801 rather than
        // a post.
        assertEquals(1801, adapter.getItem(adapter.getItemCount() - 1).getViewType());
    }

    @Test
    public void tapSwitchesBetweenGifRowAndShareRow() throws Exception {
        RecyclerView list = openTab(0, GifDownloadFragment.class, 10);
        ShareViewHolder share = openShareRow(list);
        // After one tap row 0 has view type 1055; tapping the share row again turns it back to
        // 1050.
        assertEquals(1055, adapterOf(list).getItem(0).getViewType());

        tapGif(list, share);
        assertEquals(1050, adapterOf(list).getItem(0).getViewType());
    }

    @Test
    public void downloadRequestsTheGifIntoTheDownloadsFolder() throws Exception {
        // Permission is granted before the click, so the click leads straight to the toast and the
        // download request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView list = openTab(0, GifDownloadFragment.class, 10);
        openShareRow(list).itemView.findViewById(R.id.ib_download).performClick();

        assertEquals(app.getString(R.string.msg_downloading), ShadowToast.getTextOfLatestToast());
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        // The request URL ends with the first post's GIF path, and the destination file is named
        // after its title, "Dancing robot", with a .gif ending.
        assertTrue(shadowOf(request).getUri().toString().endsWith("gif/t1.gif"));
        assertTrue(shadowOf(request).getDestination().toString().endsWith("silax_gifs/Dancing robot.gif"));
    }

    @Test
    public void downloadWithoutPermissionAsksAndRefusedForGoodOffersTheSettings() throws Exception {
        // No permission is granted here, so the click must first request WRITE_EXTERNAL_STORAGE.
        RecyclerView list = openTab(0, GifDownloadFragment.class, 10);
        openShareRow(list).itemView.findViewById(R.id.ib_download).performClick();

        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Handing PERMISSION_DENIED back for the same request code stands for the user refusing;
        // the latest alert dialog must then carry msg_enable_permission_manually.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_enable_permission_manually), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void shareButtonsSendTheGifUrlToInstalledAppsAndShareMoreOpensTheChooser() throws Exception {
        // Installs one package and one activity that answers ACTION_SEND with text/plain for it,
        // so exactly one share target can be found.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.whatsapp";
        info.activityInfo.name = "Send";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp"), info);
        RecyclerView list = openTab(0, GifDownloadFragment.class, 10);
        ShareViewHolder share = openShareRow(list);

        ViewGroup targets = share.itemView.findViewById(R.id.lo_share);
        // Only the registered package resolves, so the share bar holds a single child; clicking it
        // starts a send aimed at that package with the GIF URL as text.
        assertEquals(1, targets.getChildCount());
        targets.getChildAt(0).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("gif/t1.gif"));

        // Share more wraps a text intent carrying the GIF URL in an ACTION_CHOOSER intent instead
        // of naming a package.
        share.itemView.findViewById(R.id.ib_share_more).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("gif/t1.gif"));
    }

    @Test
    public void postsWithoutGifDataAreLeftOut() throws Exception {
        // Tab 1 must settle at exactly 5 posts, and none of them may have id f4.
        ItemAdapter adapter = adapterOf(openTab(1, GifDownloadFragment.class, 5));
        assertEquals(5, adapter.countItems(Post.class));
        for (Post post : adapter.<Post>getItemsByType(Post.class)) {
            assertFalse("f4".equals(post.getId()));
        }
    }

    @Test
    public void serverErrorShowsTheEmptyState() throws Exception {
        // A one-provider tab for category broken; the adapter must end with exactly one item, an
        // EmptyStateItem.
        final ItemAdapter adapter = showTab("{\"name\":\"Broken\",\"providers\":[{\"path\":\"api/posts\",\"params\":{\"category\":\"broken\"}}]}");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getItemCount() == 1 && adapter.getItem(0) instanceof EmptyStateItem;
            }
        });
    }

    @Test
    public void placeholderRowStandsAtTheTabsPlaceholderPosition() throws Exception {
        // With placeholder_position 2, exactly one item of view type 1701 must appear, and it must
        // be at index 2.
        final ItemAdapter adapter = showTab("{\"name\":\"Funny\",\"placeholder_position\":2,"
                + "\"providers\":[{\"path\":\"api/posts\",\"params\":{\"category\":\"funny\"}}]}");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.countItemsByType(1701) == 1;
            }
        });
        assertEquals(1701, adapter.getItem(2).getViewType());
    }

    @Test
    public void staggeredTabShowsTilesInTwoColumnsAndATapSearchesTheTitle() throws Exception {
        // Tab 2 uses StaggeredFeedFragment; the list waits for 6 posts and must have 2 spans.
        RecyclerView list = openTab(2, StaggeredFeedFragment.class, 6);
        assertEquals(2, ((android.support.v7.widget.StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
        RandomBackgroundViewHolder tile = holderAt(list, 0);
        // Clicking a tile's title must start SearchActivity with the title as the query; because
        // getBooleanExtra defaults to true, the editable check fails both when the extra is
        // missing and when it is true.
        tile.itemView.findViewById(R.id.tv_title).performClick();

        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Dog catches frisbee", search.getStringExtra("vn.ants.support.app.news.intent.data.search_query"));
        assertFalse(search.getBooleanExtra("editable", true));
    }
}

/*
 * Robolectric tests of the settings panel opened from the home menu: each row click changes a
 * setting, and the tests check labels, stored values, the theme, the feed's layout, the screens
 * the rows start, the category dialog, the About screen and reloads on network changes. setUpApp
 * is called before the checks on stored values, so those checks read Settings after it. The home
 * field is set by openSettings or startLauncher and is read by feed() and the intent checks.
 */
package core.app.screen.setting;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.andatsoft.app.yougif.R;

import core.app.AppContainer;
import core.app.AppTestBase;
import core.app.adapter.ItemAdapter;
import core.app.adapter.item.CategoryItem;
import core.app.data.post.Post;
import core.app.screen.BaseActivity;
import core.app.screen.bookmark.BookmarkActivity;
import core.app.screen.main.MainActivity;
import core.app.screen.main.feed.GifDownloadFragment;
import core.app.settings.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {
    /**
     * Set by openSettings or by a direct startLauncher call; feed() and the started-intent checks
     * read it.
     */
    private Activity home;

    /**
     * The idle after the menu click lets the fragment work run, so findFragment can see
     * SettingsFragment.
     */
    private SettingsFragment openSettings() throws Exception {
        home = startLauncher();
        home.findViewById(R.id.ib_menu).performClick();
        idle();
        return findFragment((FragmentActivity) home, SettingsFragment.class);
    }

    /**
     * Idles after each click so any work posted by the click has run before the caller asserts.
     */
    private void click(SettingsFragment settings, int id) {
        settings.getView().findViewById(id).performClick();
        idle();
    }

    /**
     * Looks up the GifDownloadFragment shown on home and returns its list's adapter; the lookup is
     * repeated on each call.
     */
    private ItemAdapter feed() {
        GifDownloadFragment feed = findFragment((FragmentActivity) home, GifDownloadFragment.class);
        return (ItemAdapter) ((RecyclerView) feed.getView().findViewById(R.id.recycler_view)).getAdapter();
    }

    @Test
    public void valuesChangeTheirLabelsAndPersist() throws Exception {
        SettingsFragment settings = openSettings();
        // One click each on reading speed, animation speed and font; after setUpApp the expected
        // values are 7500, 487 and 15, and the reading speed label must contain
        // hand_free_mode_fast.
        click(settings, R.id.tv_setting_reading_speed);
        click(settings, R.id.tv_setting_anim_speed);
        click(settings, R.id.tv_setting_font_type);
        assertTrue(((TextView) settings.getView().findViewById(R.id.tv_setting_reading_speed)).getText().toString()
                .contains(app.getString(R.string.hand_free_mode_fast)));

        setUpApp();
        assertEquals(7500, Settings.getInstance().getBaseDelay());
        assertEquals(487, Settings.getInstance().getAnimDuration());
        assertEquals(15, Settings.getInstance().getFontType());
    }

    @Test
    public void themeSwitchesAndIsKeptAcrossARestart() throws Exception {
        SettingsFragment settings = openSettings();
        click(settings, R.id.tv_setting_theme);
        // One click sets theme 1; after setUpApp a fresh launch must use the
        // NewsAppThemeDark_Trans style.
        assertEquals(1, Settings.getInstance().getTheme());

        setUpApp();
        BaseActivity again = (BaseActivity) startLauncher();
        assertEquals(R.style.NewsAppThemeDark_Trans, again.getThemeResId());
    }

    @Test
    public void viewTypeLaysTheOpenFeedOutAgain() throws Exception {
        SettingsFragment settings = openSettings();
        // Waits for 10 posts first, so the later change is seen on a loaded list; one view type
        // click must give the first item view type 22 and store view type 1.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feed().countItems(Post.class) == 10;
            }
        });
        click(settings, R.id.tv_setting_view_type);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feed().getItemCount() > 0 && feed().getItem(0).getViewType() == 22;
            }
        });
        assertEquals(1, Settings.getInstance().getViewType());
    }

    @Test
    public void screenRowsOpenTheirScreens() throws Exception {
        SettingsFragment settings = openSettings();
        int[] rows = {R.id.tv_setting_downloaded, R.id.tv_setting_bookmarks, R.id.tv_setting_recent, R.id.tv_setting_saved};
        // Extra "data" expected per row, in row order: 5, 2, 3, 1; getIntExtra falls back to 0
        // when it is missing.
        int[] data = {5, 2, 3, 1};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(BookmarkActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(data[i], intent.getIntExtra("data", 0));
            controller.pause().resume();
        }
        click(settings, R.id.tv_setting_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoriesNeedOneCheckedAndSavingRebuildsTheTabs() throws Exception {
        SettingsFragment settings = openSettings();
        click(settings, R.id.tv_setting_categories);
        CategoryDialogFragment dialog = findFragment((FragmentActivity) home, CategoryDialogFragment.class);
        ItemAdapter adapter = (ItemAdapter) ((RecyclerView) dialog.getView().findViewById(R.id.recycler_view)).getAdapter();
        // With every category unchecked, save must show msg_choose_at_least_one_cat.
        for (CategoryItem item : adapter.<CategoryItem>getItemsByType(CategoryItem.class)) {
            item.setChecked(false);
        }
        dialog.save();
        assertEquals(app.getString(R.string.msg_choose_at_least_one_cat), ShadowToast.getTextOfLatestToast());

        ((CategoryItem) adapter.getItem(2)).setChecked(true);
        ((CategoryItem) adapter.getItem(0)).setChecked(true);
        // Items 2 and 0 were checked again just above, and this swap reorders the adapter's list;
        // the save must then lead to MainActivity being started.
        java.util.Collections.swap(adapter.getItems(), 0, 2);
        dialog.save();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(home).peekNextStartedActivity();
                return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
        setUpApp();
        // After setUpApp the stored list is Animals, Funny, Trending, while the tab provider
        // yields two tabs with Animals first.
        assertEquals(Arrays.asList("Animals", "Funny", "Trending"), Settings.getInstance().getCategoryList());
        assertEquals(2, AppContainer.getInstance().tabProvider().getTabItems(app).size());
        assertEquals("Animals", AppContainer.getInstance().tabProvider().getTabItems(app).get(0).getName());
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePublisherInTheMarketElseOnTheWeb() throws Exception {
        AboutActivity about = start(AboutActivity.class, new Intent(app, AboutActivity.class));
        assertEquals("Version 1.0.6", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        // Only the web search intent resolves at first, so the click must open that URI.
        ResolveInfo web = new ResolveInfo();
        web.activityInfo = new android.content.pm.ActivityInfo();
        web.activityInfo.packageName = "browser";
        web.activityInfo.name = "Browser";
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:" + AboutActivity.getPublisher()));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(webIntent, web);
        about.findViewById(R.id.tv_check_out_andatsoft).performClick();
        assertEquals(webIntent.getData(), shadowOf(about).getNextStartedActivity().getData());

        // Once the market URI resolves too, the same click must open it instead of the web one.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + AboutActivity.getPublisher()));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, web);
        about.findViewById(R.id.tv_check_out_andatsoft).performClick();
        assertEquals(market.getData(), shadowOf(about).getNextStartedActivity().getData());

        about.findViewById(R.id.ib_back).performClick();
        // The back button finishes the About screen.
        assertTrue(about.isFinishing());
    }

    @Test
    public void networkBackAfterALossReloadsTheShownListOnce() throws Exception {
        home = startLauncher();
        settle();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        final int before = server.requestCount("/api/posts");
        // A null active network plus a CONNECTIVITY_ACTION broadcast stands for losing the
        // connection, which must not send any /api/posts request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(before, server.requestCount("/api/posts"));
        // Restoring the saved network and broadcasting again must reload posts, and the feed still
        // ends with exactly 10.
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        int reloaded = server.requestCount("/api/posts");
        assertTrue(reloaded > before);
        assertEquals(10, feed().countItems(Post.class));
        // A further broadcast while still connected must not add requests, so only the first
        // return after a loss reloads.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals(reloaded, server.requestCount("/api/posts"));
    }
}

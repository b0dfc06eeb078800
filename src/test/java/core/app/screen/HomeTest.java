/*
 * Starts the app through its launcher intent and checks the main screen against the stub config:
 * tab titles in order, the search button and the menu that opens SettingsFragment. A second test
 * first saves a tab order, hides one nav item and drops the search tab, then restarts the app so
 * that the launch reads these settings.
 */
package core.app.screen;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.andatsoft.app.yougif.R;

import core.app.AppContainer;
import core.app.AppTestBase;
import core.app.data.config.AppConfig;
import core.app.screen.main.MainActivity;
import core.app.screen.setting.SettingsFragment;
import core.app.settings.Settings;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTestBase {

    /**
     * Reads the TabLayout titles in display order, so the assertions check both which tabs appear
     * and their order.
     */
    private static List<String> tabTitles(Activity activity) {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    @Test
    public void launcherShowsTheConfigTabsWithSearchAndMenu() throws Exception {
        Activity activity = startLauncher();

        assertTrue(activity instanceof MainActivity);
        assertEquals(Arrays.asList("Trending", "Funny", "Animals"), tabTitles(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ib_search).getVisibility());

        // idle runs the posted fragment transaction; findFragment only matches a SettingsFragment
        // that is resumed and visible to the user.
        activity.findViewById(R.id.ib_menu).performClick();
        idle();
        assertNotNull(findFragment((FragmentActivity) activity, SettingsFragment.class));
    }

    @Test
    public void tabsFollowTheSavedOrderAndVisibilityAndSearchNeedsASearchTab() throws Exception {
        // The saved order differs from the default, and the item hidden on the next line is the
        // one missing from the expected result: three categories in, two tabs out.
        Settings.getInstance().saveCategories(app, Arrays.asList("Animals", "Trending", "Funny"));
        AppConfig config = AppContainer.getInstance().getConfig();
        config.navItems.get(1).setUserShow(false);
        // With no search tab in the config, the search button must be GONE and not just INVISIBLE.
        config.searchTabItem = null;
        AppContainer.getInstance().saveConfig(app, config, false);
        // Runs onCreate again so the app picks up the saved categories and config before the
        // launch.
        app.onCreate();

        Activity activity = startLauncher();

        assertEquals(Arrays.asList("Animals", "Trending"), tabTitles(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.ib_search).getVisibility());
    }
}

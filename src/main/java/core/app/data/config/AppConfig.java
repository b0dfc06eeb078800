package core.app.data.config;

import core.app.settings.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's config: the API's base URL, the home tabs, the search tab and where the tab bar sits.
 */
public class AppConfig {
    public String baseUrl;
    public boolean tabAtBottom;
    public List<TabItem> navItems = new ArrayList<>();
    public TabItem searchTabItem;

    public static AppConfig fromJson(JSONObject json) throws JSONException {
        AppConfig config = new AppConfig();
        config.baseUrl = json.optString("base_url", null);
        config.tabAtBottom = json.optBoolean("tab_at_bottom");
        JSONArray tabs = json.getJSONArray("tabs");
        for (int i = 0; i < tabs.length(); i++) {
            config.navItems.add(TabItem.fromJson(tabs.getJSONObject(i)));
        }
        if (json.has("search")) {
            config.searchTabItem = TabItem.fromJson(json.getJSONObject("search"));
        }
        return config;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject().putOpt("base_url", baseUrl).put("tab_at_bottom", tabAtBottom)
                .put("tabs", new JSONArray());
        for (TabItem tab : navItems) {
            json.getJSONArray("tabs").put(tab.toJson());
        }
        return json.putOpt("search", searchTabItem == null ? null : searchTabItem.toJson());
    }

    /**
     * Orders the tabs as the user saved them (Settings categories, by name); tabs the user list
     * does not name keep their place after the named ones.
     */
    public void mapTabItemWithSetting() {
        List<String> order = Settings.getInstance().getCategoryList();
        if (order == null) return;
        List<TabItem> sorted = new ArrayList<>();
        for (String name : order) {
            for (TabItem tab : navItems) {
                if (name.equals(tab.getName()) && !sorted.contains(tab)) {
                    sorted.add(tab);
                }
            }
        }
        for (TabItem tab : navItems) {
            if (!sorted.contains(tab)) {
                sorted.add(tab);
            }
        }
        navItems = sorted;
    }
}

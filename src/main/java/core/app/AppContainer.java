package core.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import core.app.api.Api;
import core.app.data.config.AppConfig;
import core.app.router.AppRouter;
import core.app.settings.Settings;
import core.app.tab.TabProvider;
import core.app.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Holds the app config (saved copy in the "cf" preferences, else assets/config.json), the router,
 * the tab provider and the API.
 */
public class AppContainer {
    private static final String PREFS = "cf";
    private static final String KEY_CONFIG = "app_config";
    private static final String KEY_BASE_URL = "api_base_url";

    private static AppContainer instance;

    private AppConfig config;
    private final AppRouter router = new AppRouter();
    private final TabProvider tabProvider = new TabProvider();
    private final Api api = new Api();

    private AppContainer() {
    }

    public static synchronized AppContainer getInstance() {
        if (instance == null) {
            instance = new AppContainer();
        }
        return instance;
    }

    /**
     * Loads the config every time it is called (a new application may have a new saved config),
     * then orders its tabs as the user saved them.
     */
    public void init(Context context) {
        Settings.init(context);
        AppConfig loaded = null;
        String saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CONFIG, null);
        if (!TextUtils.isEmpty(saved)) {
            try {
                loaded = AppConfig.fromJson(new JSONObject(saved));
            } catch (JSONException e) {
                Log.e("AppContainer", "invalid saved config", e);
            }
        }
        if (loaded == null) {
            try {
                loaded = AppConfig.fromJson(new JSONObject(CommonUtils.readText(context.getAssets().open("config.json"))));
            } catch (IOException | JSONException e) {
                Log.e("AppContainer", "cannot read config.json", e);
                loaded = new AppConfig();
            }
        }
        loaded.mapTabItemWithSetting();
        config = loaded;
    }

    public AppConfig getConfig() {
        return config;
    }

    /**
     * Keeps the config as the current one and writes it to the preferences: apply() when async,
     * commit() otherwise.
     */
    public void saveConfig(Context context, AppConfig appConfig, boolean async) {
        if (appConfig == null) return;
        config = appConfig;
        if (context == null) return;
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(KEY_CONFIG, appConfig.toJson().toString());
            if (async) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (JSONException e) {
            Log.e("AppContainer", "cannot save config", e);
        }
    }

    public AppRouter getRouter() {
        return router;
    }

    public TabProvider tabProvider() {
        return tabProvider;
    }

    public Api getApi() {
        return api;
    }

    /**
     * The "api_base_url" preference when set, else the config's base URL; always ends with "/".
     */
    public String getBaseUrl(Context context) {
        String url = null;
        if (context != null) {
            url = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_BASE_URL, null);
        }
        if (TextUtils.isEmpty(url) && config != null) {
            url = config.baseUrl;
        }
        if (url == null) {
            url = "";
        }
        return url.endsWith("/") ? url : url + "/";
    }
}

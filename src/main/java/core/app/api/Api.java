package core.app.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import core.app.AppContainer;
import core.app.data.ContentData;
import core.app.data.post.DetailPostData;
import core.app.data.post.Post;
import core.app.util.CommonUtils;
import core.app.util.UrlParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The GIF API: HTTP GET of JSON, read into ContentData or DetailPostData. Every call blocks, so
 * callers run it off the main thread. Any error gives null.
 */
public class Api {
    private static final String TAG = "Api";
    private static final int TIMEOUT_MS = 10000;

    /**
     * GET base + path + "?" + params → {"has_more", "items": [Post]}. Values are sent as given
     * (callers encode them and resolve the config's function names); only "{nm" tokens of the
     * path are resolved by UrlParams.
     */
    public ContentData fetch(Context context, String path, Bundle params) {
        String url = AppContainer.getInstance().getBaseUrl(context) + trimSlash(path);
        url += url.contains("?") ? "&" : "?";
        Map<String, String> values = new LinkedHashMap<>();
        Map<String, String> asGiven = new HashMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value != null) {
                    values.put(key, String.valueOf(value));
                    asGiven.put(String.valueOf(value), String.valueOf(value));
                }
            }
        }
        url = UrlParams.appendParamsWithDynamic(url, values, asGiven);

        JSONObject json = getJson(url);
        if (json == null) return null;
        try {
            List<Post> posts = new ArrayList<>();
            JSONArray items = json.optJSONArray("items");
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    posts.add(Post.fromJson(items.getJSONObject(i)));
                }
            }
            ContentData data = new ContentData(posts);
            data.setHasMore(json.optBoolean("has_more"));
            return data;
        } catch (JSONException e) {
            Log.e(TAG, "bad items from " + url, e);
            return null;
        }
    }

    /**
     * GET base + "api/post?id=" → {"post", "content", "video", "images": [{"link", "desc"}]}.
     */
    public DetailPostData fetchDetail(Context context, String postId) {
        if (postId == null) return null;
        try {
            String url = AppContainer.getInstance().getBaseUrl(context) + "api/post?id=" + URLEncoder.encode(postId, "UTF-8");
            JSONObject json = getJson(url);
            if (json == null || json.optJSONObject("post") == null) return null;
            return DetailPostData.fromJson(json);
        } catch (IOException | JSONException e) {
            Log.e(TAG, "bad detail of " + postId, e);
            return null;
        }
    }

    private static String trimSlash(String path) {
        if (path == null) return "";
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /**
     * The JSON object of a GET, or null on any IO/JSON error or an HTTP status of 400 or more.
     */
    private JSONObject getJson(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            int status = connection.getResponseCode();
            if (status >= 400) {
                Log.w(TAG, "HTTP " + status + " for " + url);
                return null;
            }
            return new JSONObject(CommonUtils.readText(connection.getInputStream()));
        } catch (IOException | JSONException | RuntimeException e) {
            Log.w(TAG, "request failed: " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

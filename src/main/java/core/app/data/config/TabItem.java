/*
 * Builds a tab from the config JSON, writes it back to JSON and passes it between components as a
 * Parcelable. fromJson gives missing keys default values, toJson writes the same keys, and the
 * parcel methods write and read the fields in one fixed order. Providers are Bundles in all three
 * forms, and the item type travels by class name and is resolved through classOf.
 */
package core.app.data.config;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import core.app.data.base.FlexItem;
import core.app.data.post.Post;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A tab of the config: its name and icon, whether it is enabled and shown, its key, the type of
 * its items, its feed layout (0 GIF list, 2 staggered grid), the position of its placeholder row
 * and its data providers. Each provider
 * is a Bundle with the API "path" and a "params" Bundle.
 */
public class TabItem extends FlexItem implements Parcelable {
    private String name;
    private String resIconName;
    /**
     * Enabled, shown, key "post" and item type Post are the defaults both for new TabItem() and
     * for JSON that lacks those keys.
     */
    private boolean enabled = true;
    private boolean userShow = true;
    private String key = "post";
    private Class itemType = Post.class;
    private int feedLayout;
    private int placeholderPosition;
    private ArrayList<Bundle> providers = new ArrayList<>();

    public TabItem() {
    }

    public static TabItem fromJson(JSONObject json) throws JSONException {
        TabItem tab = new TabItem();
        tab.name = json.optString("name", null);
        tab.resIconName = json.optString("icon", null);
        tab.enabled = json.optBoolean("enabled", true);
        tab.userShow = json.optBoolean("user_show", true);
        tab.key = json.optString("key", tab.key);
        // A missing feed_layout or placeholder_position reads as 0, so a tab without a layout gets
        // the GIF list.
        tab.feedLayout = json.optInt("feed_layout");
        tab.placeholderPosition = json.optInt("placeholder_position");
        // An item_type that names no loadable class falls back to Post instead of failing.
        tab.itemType = classOf(json.optString("item_type", Post.class.getName()));
        // Example: {"path":"posts","params":{"page":"1"}} becomes a Bundle with path "posts" and a
        // params Bundle holding page "1". A provider without a path throws JSONException, and one
        // without params gets an empty params Bundle.
        if (json.has("providers")) {
            for (int i = 0; i < json.getJSONArray("providers").length(); i++) {
                JSONObject provider = json.getJSONArray("providers").getJSONObject(i);
                Bundle bundle = new Bundle();
                bundle.putString("path", provider.getString("path"));
                Bundle params = new Bundle();
                JSONObject jsonParams = provider.optJSONObject("params");
                if (jsonParams != null) {
                    Iterator<String> keys = jsonParams.keys();
                    while (keys.hasNext()) {
                        String param = keys.next();
                        params.putString(param, jsonParams.getString(param));
                    }
                }
                bundle.putBundle("params", params);
                tab.providers.add(bundle);
            }
        }
        return tab;
    }

    /**
     * The inherited view type, description and default-action flag are not written, so a tab read
     * back from this JSON has them at their defaults.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject().put("name", name).putOpt("icon", resIconName).put("enabled", enabled)
                .put("user_show", userShow).putOpt("key", key).put("feed_layout", feedLayout).put("placeholder_position", placeholderPosition)
                .put("item_type", itemType.getName());
        for (Bundle provider : providers) {
            JSONObject params = new JSONObject();
            Bundle bundle = provider.getBundle("params");
            for (String param : bundle.keySet()) {
                params.put(param, bundle.getString(param));
            }
            // append creates the providers array on its first call, so a tab with no providers
            // gets no providers key, which fromJson accepts through its has check.
            json.append("providers", new JSONObject().put("path", provider.getString("path")).put("params", params));
        }
        return json;
    }

    /**
     * The parcel reader uses this too, so an unknown class name from either source becomes Post.
     */
    private static Class classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return Post.class;
        }
    }

    public String getName() {
        return name;
    }

    public String getResIconName() {
        return resIconName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isUserShow() {
        return userShow;
    }

    public void setUserShow(boolean userShow) {
        this.userShow = userShow;
    }

    public String getKey() {
        return key;
    }

    public Class getItemType() {
        return itemType;
    }

    public int getFeedLayout() {
        return feedLayout;
    }

    public int getPlaceholderPosition() {
        return placeholderPosition;
    }

    /**
     * Returns the tab's own list, so changes made by the caller change this tab.
     */
    public List<Bundle> getProviders() {
        return providers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match createFromParcel exactly. Booleans are written as 1 or 0,
     * and the inherited FlexItem fields are not parcelled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(resIconName);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(userShow ? 1 : 0);
        dest.writeString(key);
        dest.writeString(itemType.getName());
        dest.writeInt(feedLayout);
        dest.writeInt(placeholderPosition);
        dest.writeTypedList(providers);
    }

    public static final Creator<TabItem> CREATOR = new Creator<TabItem>() {
        @Override
        public TabItem createFromParcel(Parcel in) {
            TabItem tab = new TabItem();
            tab.name = in.readString();
            tab.resIconName = in.readString();
            tab.enabled = in.readInt() == 1;
            tab.userShow = in.readInt() == 1;
            tab.key = in.readString();
            tab.itemType = classOf(in.readString());
            tab.feedLayout = in.readInt();
            tab.placeholderPosition = in.readInt();
            // Reads into the list that the field initializer created, so the providers are
            // appended to an empty list.
            in.readTypedList(tab.providers, Bundle.CREATOR);
            return tab;
        }

        @Override
        public TabItem[] newArray(int size) {
            return new TabItem[size];
        }
    };
}

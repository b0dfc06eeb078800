/*
 * Turns a feed post's JSON into a Post and back, builds GIF data for a downloaded file, and checks
 * whether a post has what a GIF row needs. fromJson and toJson use the same keys, so a Post
 * written by toJson, as the database stores it, reads back with its fields. The exceptions are the
 * view type, which fromJson always resets to 1050, and the default-action flag, which is not
 * written.
 */
package core.app.data.post;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import core.app.adapter.item.GifItem;
import core.app.data.base.FlexItem;
import core.app.util.CommonUtils;
import core.app.util.GifFiles;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * A GIF post of the feed. Dates are epoch seconds.
 */
public class Post extends FlexItem {
    private String id;
    private String title;
    private String categoryId;
    private String categoryName;
    private String source;
    private long createdDate;
    private long updatedDate;
    private String thumbSmall;
    private String thumbMedium;
    private String thumbBig;
    private GifItem gifItem;

    public static Post fromJson(JSONObject json) {
        Post post = new Post();
        // Posts of the API are GIF rows until a screen lays them out otherwise.
        post.setViewType(1050);
        // Missing string keys become null, and a missing created or updated becomes 0.
        post.id = json.optString("id", null);
        post.title = json.optString("title", null);
        post.setDesc(json.optString("desc", null));
        post.categoryId = json.optString("category_id", null);
        post.categoryName = json.optString("category_name", null);
        post.source = json.optString("source", null);
        post.createdDate = json.optLong("created");
        post.updatedDate = json.optLong("updated");
        post.thumbSmall = json.optString("thumb_small", null);
        post.thumbMedium = json.optString("thumb_medium", null);
        post.thumbBig = json.optString("thumb_big", null);
        // optJSONObject gives null for a missing gif key or one that holds no object.
        post.gifItem = GifItem.fromJson(json.optJSONObject("gif"));
        return post;
    }

    public JSONObject toJson() throws JSONException {
        // put with null drops id and title when they are null, and putOpt skips the other null
        // fields, so fromJson sees the keys as absent and restores null.
        return new JSONObject().put("id", id).put("title", title).putOpt("desc", getDesc())
                .putOpt("category_id", categoryId).putOpt("category_name", categoryName).putOpt("source", source)
                .put("created", createdDate).put("updated", updatedDate).putOpt("thumb_small", thumbSmall)
                .putOpt("thumb_medium", thumbMedium).putOpt("thumb_big", thumbBig)
                .putOpt("gif", gifItem == null ? null : gifItem.toJson());
    }

    /**
     * A downloaded file as a GIF item: its path, its size read from the file, deletable.
     */
    public static GifItem buildGifItemFromFile(File file) {
        GifItem.GifInfo info = new GifItem.GifInfo();
        // url is a file URI and path the absolute file path; the same info object is passed as all
        // three GifItem arguments.
        info.url = Uri.fromFile(file).toString();
        info.path = file.getAbsolutePath();
        int[] size = GifFiles.getImageSize(file);
        info.width = size[0];
        info.height = size[1];
        info.deletable = true;
        info.downloaded = true;
        return new GifItem(info, info, info);
    }

    /**
     * A GIF row needs the GIF to show and the media to download.
     */
    public boolean hasNecessaryGifData() {
        // Example: an info url with a null media gives false, and two non-empty urls give true. A
        // null gifItem ends the check before any getter runs.
        return gifItem != null && !TextUtils.isEmpty(gifItem.getInfo().url)
                && gifItem.getMedia() != null && !TextUtils.isEmpty(gifItem.getMedia().url);
    }

    public String getFormattedCreatedDate(Context context) {
        // createdDate is the value read from the JSON in seconds, or 0 when the key was missing.
        return CommonUtils.getRelativeTime(context, createdDate);
    }

    public String getFormattedUpdatedDate(Context context) {
        return CommonUtils.getRelativeTime(context, updatedDate);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getSource() {
        return source;
    }

    public long getUpdatedDate() {
        return updatedDate;
    }

    public String getThumbSmall() {
        return thumbSmall;
    }

    public String getThumbMedium() {
        return thumbMedium;
    }

    public String getThumbBig() {
        return thumbBig;
    }

    public GifItem getGifItem() {
        return gifItem;
    }

    public void setGifItem(GifItem gifItem) {
        this.gifItem = gifItem;
    }

    @Override
    public String toString() {
        return "Post{" + id + ", " + title + "}";
    }
}

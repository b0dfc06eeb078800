/*
 * Converts a post's three GIF renditions to and from JSON shaped as {"info", "media", "image"},
 * each holding url, width and height. fromJson uses Info.read to fill the objects, and toJson
 * writes the same shape back.
 */
package core.app.adapter.item;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A post's GIF: the shown GIF (info), the full media to download and the still image.
 */
public class GifItem {
    private GifInfo info;
    private Info media;
    private Info image;

    public GifItem(GifInfo info, Info media, Info image) {
        this.info = info;
        this.media = media;
        this.image = image;
    }

    public GifInfo getInfo() {
        return info;
    }

    public Info getMedia() {
        return media;
    }

    public Info getImage() {
        return image;
    }

    public static GifItem fromJson(JSONObject json) {
        if (json == null) return null;
        JSONObject info = json.optJSONObject("info");
        // Without an "info" object the whole item is rejected; a missing media or image only
        // leaves that field null, because Info.read returns null for a null object.
        if (info == null) return null;
        GifInfo gifInfo = new GifInfo();
        // read fills the instance it is given, which lets a GifInfo be filled. It reads only url,
        // width and height, so path, deletable and downloaded keep their defaults of null, false
        // and false.
        Info.read(gifInfo, info);
        return new GifItem(gifInfo, Info.read(new Info(), json.optJSONObject("media")),
                Info.read(new Info(), json.optJSONObject("image")));
    }

    public JSONObject toJson() throws JSONException {
        // info is written unconditionally and must be non-null. putOpt skips a null media or
        // image, so absent parts stay absent on the next fromJson. GifInfo's extra fields are not
        // written.
        return new JSONObject().put("info", info.toJson()).putOpt("media", media == null ? null : media.toJson())
                .putOpt("image", image == null ? null : image.toJson());
    }

    public static class Info {
        public String url;
        public int width;
        public int height;

        static <T extends Info> T read(T info, JSONObject json) {
            if (json == null) return null;
            // A missing url reads as null rather than an empty string, and a missing width or
            // height reads as 0.
            info.url = json.optString("url", null);
            info.width = json.optInt("width");
            info.height = json.optInt("height");
            return info;
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("url", url).put("width", width).put("height", height);
        }
    }

    /**
     * The shown GIF; a downloaded file also has its path and may be deleted.
     */
    public static class GifInfo extends Info {
        public String path;
        public boolean deletable;
        public boolean downloaded;
    }
}

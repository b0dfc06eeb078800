/*
 * Converts a post's detail between its object form and the JSON form that the database stores,
 * with each image kept as a two-element {link, desc} array.
 */
package core.app.data.post;

import core.app.data.ContentData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A post's detail: the post, its html text, its video link and its images. As JSON (the API's
 * and the database's form): {"post", "content", "video", "images": [{"link", "desc"}]}.
 */
public class DetailPostData extends ContentData {
    private Post detailPost;
    private String content;
    private String video;
    private List<String[]> images;

    public DetailPostData(Post detailPost, String content, String video, List<String[]> images) {
        super(null);
        this.detailPost = detailPost;
        this.content = content;
        this.video = video;
        this.images = images;
    }

    public static DetailPostData fromJson(JSONObject json) throws JSONException {
        List<String[]> images = new ArrayList<>();
        // A missing images array gives an empty list, so fromJson never passes null images.
        JSONArray array = json.optJSONArray("images");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject image = array.getJSONObject(i);
                images.add(new String[]{optString(image, "link"), optString(image, "desc")});
            }
        }
        // A missing post object throws JSONException; the other fields are optional.
        return new DetailPostData(Post.fromJson(json.getJSONObject("post")), optString(json, "content"),
                optString(json, "video"), images);
    }

    private static String optString(JSONObject json, String name) {
        // isNull is true both for a missing key and for a JSON null, so both become Java null
        // instead of the text "null".
        return json.isNull(name) ? null : json.optString(name, null);
    }

    public JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        // Null images are written as an empty array.
        if (images != null) {
            for (String[] image : images) {
                array.put(new JSONObject().put("link", image[0]).put("desc", image[1]));
            }
        }
        // put with a null value leaves the key out, so a null content or video reads back as null
        // through optString.
        return new JSONObject().put("post", detailPost.toJson()).put("content", content).put("video", video)
                .put("images", array);
    }

    public Post getDetailPost() {
        return detailPost;
    }

    public String getContent() {
        return content;
    }

    public String getVideo() {
        return video;
    }

    /**
     * Each entry is {link, desc}.
     */
    public List<String[]> getImages() {
        return images;
    }
}

package core.app.data.post;

import core.app.data.ContentData;
import core.app.data.base.IFlexItem;

import java.util.List;

/**
 * A post's detail: the post, its html text, its video link and its images.
 */
public class DetailPostData extends ContentData {
    private Post detailPost;
    private String content;
    private String video;
    private List<String[]> images;

    public DetailPostData(Post detailPost, String content, String video, List<String[]> images) {
        super((List<IFlexItem>) null);
        this.detailPost = detailPost;
        this.content = content;
        this.video = video;
        this.images = images;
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

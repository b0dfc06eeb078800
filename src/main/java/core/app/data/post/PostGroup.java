package core.app.data.post;

import core.app.data.base.FlexItem;

import java.util.List;

/**
 * Posts shown together in one row, up to a number of slots.
 */
public class PostGroup extends FlexItem {
    private List<Post> posts;
    private int maxCountHint;

    public PostGroup(int viewType, List<Post> posts, int maxCountHint) {
        super(viewType);
        this.posts = posts;
        this.maxCountHint = maxCountHint;
    }

    public List<Post> getPosts() {
        return posts;
    }

    public int getCount() {
        return posts == null ? 0 : posts.size();
    }

    public int getMaxCountHint() {
        return maxCountHint;
    }
}

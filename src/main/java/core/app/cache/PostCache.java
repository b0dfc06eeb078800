package core.app.cache;

import core.app.data.post.Post;

import java.util.List;

/**
 * The posts of the data being dispatched (BaseFragment.dispatchData), reachable while it runs.
 */
public class PostCache {
    private static final PostCache instance = new PostCache();

    private List<Post> posts;

    private PostCache() {
    }

    public static PostCache getInstance() {
        return instance;
    }

    public synchronized void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    public synchronized List<Post> getPosts() {
        return posts;
    }

    public synchronized void clear() {
        posts = null;
    }
}

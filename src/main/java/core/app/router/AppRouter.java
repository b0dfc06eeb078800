package core.app.router;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import core.app.data.post.Post;
import core.app.repository.DataRepository;
import core.app.screen.BaseActivity;
import core.app.screen.bookmark.fragment.BaseBookmarkFragment;
import core.app.screen.bookmark.fragment.CategoryBookmarkFragment;
import core.app.screen.bookmark.fragment.OfflineBookmarkFragment;
import core.app.screen.bookmark.fragment.RecentBookmarkFragment;
import core.app.screen.detail.DetailActivity;
import core.app.screen.main.MainActivity;
import core.app.screen.search.SearchActivity;
import core.app.screen.search.fragment.SearchFragment;

import java.util.List;

/**
 * Names the app's screens: activities to start, fragments to show, and the data repository.
 */
public class AppRouter {
    private DataRepository repository;

    public Class<? extends Activity> getHomeActivity() {
        return MainActivity.class;
    }

    public Class<? extends Activity> getSearchActivity() {
        return SearchActivity.class;
    }

    public AppRouter getSearchRoute() {
        return this;
    }

    /**
     * A search fragment whose arguments are a copy of the given extras.
     */
    public SearchFragment createFragment(Bundle extras) {
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(extras != null ? new Bundle(extras) : new Bundle());
        return fragment;
    }

    public synchronized DataRepository getRepository() {
        if (repository == null) {
            repository = new DataRepository();
        }
        return repository;
    }

    /**
     * Caches the posts for the detail screen and starts it; nothing for no posts.
     */
    public void openPosts(BaseActivity activity, List<Post> posts) {
        if (activity == null || posts == null || posts.isEmpty()) return;
        activity.cacheObject(posts, Post.class);
        activity.startIntentOnce(new Intent(activity, DetailActivity.class));
    }

    public BaseBookmarkFragment newBookmarkFragment() {
        return new BaseBookmarkFragment();
    }

    /**
     * Saved posts (BookmarkActivity "data" 1).
     */
    public BaseBookmarkFragment newOfflineFragment() {
        return new CategoryBookmarkFragment();
    }

    public BaseBookmarkFragment newRecentFragment() {
        return new RecentBookmarkFragment();
    }

    /**
     * Downloaded GIF files (BookmarkActivity "data" 5).
     */
    public BaseBookmarkFragment newDownloadedFragment() {
        return new OfflineBookmarkFragment();
    }
}

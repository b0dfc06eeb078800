package core.app.screen.detail;

import android.support.v4.app.Fragment;

import com.andatsoft.app.yougif.R;

import core.app.BaseApplication;
import core.app.data.post.Post;
import core.app.screen.BaseActivity;
import core.app.screen.BaseFragment;
import core.app.screen.detail.content.DetailPagerFragment;
import core.app.util.CoreUtils;

import java.util.List;

/**
 * Shows the posts that AppRouter.openPosts cached, one page each, in a DetailPagerFragment.
 */
public class DetailActivity extends BaseActivity {
    private List<Post> posts;

    @Override
    protected int getLayoutResId() {
        return R.layout.news_activity_detail;
    }

    @Override
    protected void onBindViews() {
        // Nothing to show without posts; a restored pager is kept as it is.
        if (!CoreUtils.isNotEmpty(getPosts())) {
            finish();
            return;
        }

        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new DetailPagerFragment())
                    .commit();
        }
    }

    /**
     * Read once from the application cache, so a later openPosts does not change this screen.
     */
    public List<Post> getPosts() {
        if (posts == null && getApplication() instanceof BaseApplication) {
            posts = ((BaseApplication) getApplication()).getCachedObject(Post.class);
        }
        return posts;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}

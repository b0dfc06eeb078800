package core.app.screen.detail.content;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.andatsoft.app.yougif.R;

import core.app.data.post.Post;
import core.app.screen.BaseFragment;
import core.app.screen.detail.DetailActivity;
import core.app.screen.listener.WindowInsetsProvider;

import java.util.List;

/**
 * A pager of post pages. The posts come from the hosting DetailActivity; the pager is handed to
 * video rows (WindowInsetsProvider) so they can stop paging while a video is active.
 */
public class DetailPagerBase extends BaseFragment implements WindowInsetsProvider {
    protected List<Post> posts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof DetailActivity) {
            posts = ((DetailActivity) getActivity()).getPosts();
        }
    }

    public ViewPager getPager() {
        return findViewById(R.id.pager);
    }

    @Override
    public ViewPager getViewPager() {
        return getPager();
    }
}

package core.app.screen.listener;

import android.support.v4.view.ViewPager;

/**
 * Provides the pager whose paging video rows turn off while a video is active.
 */
public interface WindowInsetsProvider {
    ViewPager getViewPager();
}

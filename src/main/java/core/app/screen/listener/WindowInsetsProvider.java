package core.app.screen.listener;

import android.support.v4.view.ViewPager;

/**
 * A single-method provider: callers read the value through getWindowInsets, of type x.
 */
public interface WindowInsetsProvider {
    ViewPager getWindowInsets();
}

/*
 * Runs a ViewPager of post detail pages with a blank page at position 0, so settling on that page
 * finishes the activity with no transition. The inner adapter builds post pages on demand from
 * posts, shifted by one, and records each instantiated BaseFragment by position; getCurrentPage
 * and back handling read that map. One button drives the shared AutoScrollManager: start, pause,
 * resume. While auto-scroll is active, each idle settle restarts it against the newly visible
 * page, and pausing the fragment stops it outright.
 */
package core.app.screen.detail.content;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.andatsoft.app.yougif.R;

import core.app.data.post.Post;
import core.app.helper.AutoScrollManager;
import core.app.helper.AutoScrollManager.AutoScrollListener;
import core.app.screen.BaseFragment;
import core.app.screen.pager.BlankPageFragment;
import core.app.screen.pager.DepthPageTransformer;
import core.app.settings.Settings;
import core.app.util.CoreUtils;

import java.util.List;

public class DetailPagerFragment extends DetailPagerBase {
    private ViewPager pager;

    private DetailPagerAdapter pagerAdapter;

    /**
     * True from a successful startAutoScroll until stopAutoScroll or the manager's onStop; while
     * true, each idle settle restarts auto-scroll on the current page.
     */
    private boolean autoScrollActive;
    /**
     * Set only by pauseAutoScroll and cleared only by the button handler, so resumeAutoScroll
     * never clears it itself.
     */
    private boolean autoScrollPaused;

    /**
     * Set once the first callback with zero offset and zero pixels has passed its position to
     * onPageSelected. The page shown first then gets the same handling as later selections.
     */
    private boolean initialPageHandled = false;

    public ViewPager getPager() {
        return pager;
    }

    public void pauseAutoScroll() {
        AutoScrollManager.getInstance().pause();
        autoScrollPaused = true;
    }

    public void resumeAutoScroll() {
        // Resuming re-runs the whole setup through startAutoScroll, reading the current page and
        // Settings again.
        if (autoScrollPaused && autoScrollActive) {
            startAutoScroll();
        }
    }

    public void stopAutoScroll() {
        // Cleared before the manager is stopped; autoScrollPaused is left as is, which is harmless
        // because the button checks autoScrollActive first.
        autoScrollActive = false;
        AutoScrollManager.getInstance().stop();
        onAutoScrollStopped();
        showSnackbar(getString(R.string.msg_auto_scroll_disabled));
    }

    /**
     * Does nothing when the visible page is not an AutoScrollItem, leaving autoScrollActive
     * unchanged. The manager is a singleton, so each call replaces the previous target, pager,
     * delays and listener before start().
     */
    private void startAutoScroll() {
        BaseFragment fragment = getCurrentPage();
        if (fragment instanceof AutoScrollItem) {
            autoScrollActive = true;
            AutoScrollManager.getInstance()
                    .setScrollTarget(((AutoScrollItem) fragment).getScrollTarget())
                    .setPager(getPager())
                    .setQuarterDelay(Settings.getInstance().getQuarterDelay())
                    .setBaseDelay(Settings.getInstance().getBaseDelay())
                    .setThreeQuarterDelay(Settings.getInstance().getThreeQuarterDelay())
                    .setDelayForSpeedThreeQuarters(Settings.getInstance().getDelayForSpeedThreeQuarters())
                    .setAnimDuration(Settings.getInstance().getAnimDuration())
                    .setListener(new AutoScrollListener() {
                        @Override
                        public void onStart() {
                            onAutoScrollStarted();
                            showSnackbar(getString(R.string.msg_auto_scroll_enabled));
                        }

                        @Override
                        public void onTick() {

                        }

                        @Override
                        public void onStop() {
                            // Clearing the flag here stops later idle settles from restarting a
                            // run the manager has finished.
                            onAutoScrollStopped();
                            showMessage(getString(R.string.msg_auto_scroll_finished));
                            autoScrollActive = false;
                        }
                    })
                    .start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping rather than pausing means the user must tap again after returning to the
        // screen.
        if (autoScrollActive) {
            stopAutoScroll();
        }
    }

    @Override
    protected void initViews() {
        pager = findViewById(R.id.pager);
        pager.setPageTransformer(false, new DepthPageTransformer());

        pagerAdapter = createAdapter();
        pager.setAdapter(pagerAdapter);
        // Opens on the first post, skipping blank page 0.
        pager.setCurrentItem(1);

        // Hands-free control: the first tap starts, the next pauses, the next resumes.
        findViewById(R.id.ib_auto_scroll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: first tap starts (active becomes true if the page supports it); second
                // tap pauses; third tap resumes and clears the paused flag; fourth pauses again.
                if (!autoScrollActive) {
                    autoScrollPaused = false;
                    startAutoScroll();
                } else if (autoScrollPaused) {
                    resumeAutoScroll();
                    autoScrollPaused = false;
                } else {
                    pauseAutoScroll();
                }
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Settling on the blank first page closes the screen
                    if (pager.getCurrentItem() == 0) {
                        getActivity().finish();
                        getActivity().overridePendingTransition(0, 0);
                        // Returning here keeps auto-scroll from restarting on a screen that is
                        // closing.
                        return;
                    }

                    if (autoScrollActive) {
                        // Points the manager at the page just settled on, using that page's own
                        // scroll target.
                        startAutoScroll();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (!initialPageHandled && positionOffset == 0 && positionOffsetPixels == 0) {
                    // The position argument is not used by onPageSelected, which reads the pager's
                    // current item instead.
                    onPageSelected(position);
                    initialPageHandled = true;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The page may not be cached yet, or may be detached, so onShow is only sent to an
                // added fragment.
                BaseFragment fragment = getCurrentPage();
                if (fragment != null && fragment.isAdded()) {
                    fragment.onShow();
                }
            }
        });
    }

    @Override
    public boolean handleBackPressed() {
        // Gives the visible page the first chance at back; false when no page is cached for that
        // position.
        BaseFragment fragment = pagerAdapter.getCachedPage(pager.getCurrentItem());
        if (fragment != null) {
            return fragment.handleBackPressed();
        }

        return false;
    }

    public BaseFragment getCurrentPage() {
        // Null until initViews has created the adapter.
        if (pagerAdapter != null) {
            return pagerAdapter.getCachedPage(pager.getCurrentItem());
        }

        return null;
    }

    /**
     * index is the post's index in posts, one less than the pager position.
     */
    protected BaseFragment createPage(int index, Post post) {
        return getRouter().getRepository().createDetailPage(this, index, post);
    }

    protected void onAutoScrollStarted() {
        // All child fragments are switched, not just the visible one, so neighbours already built
        // by the pager enter the mode too.
        List<Fragment> fragments = getChildFragmentManager().getFragments();

        if (CoreUtils.isNotEmpty(fragments)) {
            for (Fragment f : fragments) {
                if (f instanceof AutoScrollItem) {
                    ((AutoScrollItem) f).enterAutoScrollMode();
                }
            }
        }
    }

    protected void onAutoScrollStopped() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();

        if (CoreUtils.isNotEmpty(fragments)) {
            for (Fragment f : fragments) {
                if (f instanceof AutoScrollItem) {
                    ((AutoScrollItem) f).exitAutoScrollMode();
                }
            }
        }
    }

    protected DetailPagerAdapter createAdapter() {
        return new DetailPagerAdapter(getChildFragmentManager());
    }

    /**
     * -1 means use posts; any other value n yields n + 1 pages, counting the blank page.
     */
    protected int getPageCountOverride() {
        return -1;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.news_fragment_detail_pager;
    }

    private class DetailPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by pager position, blank page included; filled in instantiateItem and cleared in
         * destroyItem, so it holds only live BaseFragment pages.
         */
        private SparseArray<BaseFragment> cachedPages = new SparseArray<>();

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 is a blank page; post pages are shifted by one
            if (position == 0) {
                return new BlankPageFragment();
            }

            return createPage(position - 1, posts.get(position - 1));
        }

        public BaseFragment getCachedPage(int position) {
            return cachedPages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            cachedPages.remove(position);
        }

        @Override
        public int getCount() {
            // Example: 5 posts give 6 pages; an override of 3 gives 4. With no posts and no
            // override the count is 0, so not even the blank page exists.
            int pageCountOverride = getPageCountOverride();
            if (pageCountOverride != -1) {
                return pageCountOverride + 1;
            }

            if (CoreUtils.isNotEmpty(posts)) {
                return posts.size() + 1;
            }

            return 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may hand back a restored fragment instead of calling getItem, so
            // caching here covers both cases.
            Object object = super.instantiateItem(container, position);

            if (object instanceof BaseFragment) {
                cachedPages.put(position, (BaseFragment) object);
            }

            return object;
        }
    }
}

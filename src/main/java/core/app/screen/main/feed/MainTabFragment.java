/*
 * Builds the main screen: a tab bar placed at the top or bottom and a ViewPager with one fragment
 * per configured tab. setupListeners loads the tab items and inflates and attaches the bar;
 * loadData then sets up the pager adapter, the tabs, the menu and the search button. The adapter
 * keeps a map of live page fragments, which the page listener uses to call onShow on a selected
 * page and onHide on the page it left once scrolling stops. The tab listener tints the selected
 * and unselected tabs and calls onRelease when the current tab is tapped again.
 */
package core.app.screen.main.feed;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import b.a.a.a.a.g;

import com.andatsoft.app.yougif.R;

import core.app.AppContainer;
import core.app.data.config.TabItem;
import core.app.screen.BaseActivity;
import core.app.screen.BaseFragment;
import core.app.screen.setting.SettingsFragment;
import core.app.tab.TabProvider;
import core.app.util.ViewUtils;

import java.util.List;

public class MainTabFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    protected TabPagerAdapter pagerAdapter;
    private List<TabItem> tabItems;
    private ImageButton menuButton;
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    /**
     * When true, the next pager state restore is ignored; restoreState clears the flag again.
     */
    private boolean skipRestore;
    /**
     * Page the pager currently shows, updated on each page selection.
     */
    private int shownPage;
    /**
     * Page waiting for onHide once scrolling settles; -1 means none, and getFragmentAt(-1) finds
     * no fragment, so an idle state with nothing pending does nothing.
     */
    private int leftPage = -1;

    /**
     * Tints the compound drawables of the custom tab view's title and icon TextViews with the
     * theme's selected or normal tab color; tabs without a custom view are left alone.
     */
    private void updateTabColor(TabLayout.Tab tab, boolean isSelected) {
        if (tab == null) return;
        View tabView = tab.getCustomView();
        if (tabView == null) return;
        int color = ViewUtils.getThemeColor(getContext(),
                isSelected ? R.attr.colorTabTextSelected : R.attr.colorTabTextNormal);
        ViewUtils.tintCompoundDrawables((TextView) tabView.findViewById(R.id.tv_tab_title), color);
        ViewUtils.tintCompoundDrawables((TextView) tabView.findViewById(R.id.tv_tab_icon), color);
    }

    protected void addTabView(ViewGroup rootView, View tabView, boolean showReversed) {
        // For bottom tabs the bar is added last, full width with bottom gravity; otherwise it is
        // inserted as the first child.
        if (showReversed) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            rootView.addView(tabView, layoutParams);
        } else {
            rootView.addView(tabView, 0);
        }
    }

    public void setSkipRestore(boolean skipRestore) {
        this.skipRestore = skipRestore;
    }

    protected void openSettings() {
        SettingsFragment settingsFragment = new SettingsFragment();
        settingsFragment.show(getChildFragmentManager(), SettingsFragment.class.getSimpleName());
    }

    protected void setupViewPager() {
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Tracking starts from the pager's current page, so the first selection knows which page
        // it left.
        shownPage = viewPager.getCurrentItem();
        // Clearing first keeps a listener from an earlier setup from also calling onShow and
        // onHide.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Idle: the pager has settled on a page, so the page it left is hidden
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    BaseFragment fragment = pagerAdapter.getFragmentAt(leftPage);
                    // Reset so that a later idle state does not hide the same page again.
                    leftPage = -1;
                    if (fragment != null) {
                        fragment.onHide();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example: moving from page 0 to page 2 sets leftPage to 0 and shownPage to 2;
                // page 2 gets onShow now, and page 0 gets onHide once the pager is idle.
                leftPage = shownPage;
                shownPage = position;
                BaseFragment fragment = pagerAdapter.getFragmentAt(position);
                if (fragment != null) {
                    fragment.onShow();
                }
            }
        });
    }

    protected void setupTabLayout() {
        if (tabItems != null) {
            // Up to three tabs share the width in fixed mode; four or more scroll.
            if (tabItems.size() <= 3) {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
            // setupWithViewPager rebuilds the tabs from the adapter's page titles, so the custom
            // views are set only after it.
            tabLayout.setupWithViewPager(viewPager);
            if (tabSelectedListener != null) {
                // Removing the earlier listener keeps a repeated setup from leaving an old
                // listener attached next to the new one.
                tabLayout.removeOnTabSelectedListener(tabSelectedListener);
            }
            for (int i = 0; i < tabItems.size(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                // A tab can be missing when the tab count and tabItems disagree; such positions
                // get no custom view. Every tab that does get one starts with the unselected tint.
                if (tab != null) {
                    View tabView = getTabProvider().createTabView(tabLayout, tabItems.get(i), i);
                    tab.setCustomView(tabView);
                    updateTabColor(tab, false);
                }
            }

            tabSelectedListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    updateTabColor(tab, true);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    updateTabColor(tab, false);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    if (pagerAdapter == null) return;
                    BaseFragment fragment = pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
                    if (fragment != null) {
                        // Reselecting the current tab calls onRelease on that page's fragment, if
                        // the pager currently holds it.
                        fragment.onRelease();
                    }
                }
            };

            tabLayout.addOnTabSelectedListener(tabSelectedListener);

            // The loop above tinted every tab as unselected, so the selected tab is tinted after a
            // 100 ms delay.
            tabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateTabColor(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()), true);
                }
            }, 100L);
        }
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // tabItems, viewPager and tabLayout are set here, and setupViewPager and setupTabLayout in
        // loadData rely on them.
        tabItems = getTabProvider().getTabItems(getContext());
        viewPager = findViewById(R.id.pager);
        View tabView = getLayoutInflater().inflate(R.layout.news_layout_main_tablayout, (ViewGroup) rootView, false);
        tabLayout = (TabLayout) tabView.findViewById(R.id.tab_layout);
        g.a(tabLayout);
        menuButton = (ImageButton) tabView.findViewById(R.id.ib_menu);
        boolean showTabAtBottom = getTabProvider().isTabAtBottom();
        addTabView((ViewGroup) rootView, tabView, showTabAtBottom);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The pager gets its adapter before the tab layout is set up, since setupWithViewPager
        // reads the adapter's pages.
        setupViewPager();
        setupTabLayout();
        if (menuButton != null) {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSettings();
                }
            });
        }
        View btnSearch = findViewById(R.id.ib_search);
        // The search button shows only when the app config defines a search tab; its tap assumes
        // the host activity is a BaseActivity and searches with an empty query.
        btnSearch.setVisibility(AppContainer.getInstance().getConfig().searchTabItem == null ? View.GONE : View.VISIBLE);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).searchFor("");
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.news_fragment_main;
    }

    public TabProvider getTabProvider() {
        return getAppModule().tabProvider();
    }

    public class TabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Live page fragments by position, filled in instantiateItem and cleared in destroyItem,
         * so getFragmentAt finds only the pages the pager currently holds.
         */
        private SparseArray<BaseFragment> fragments = new SparseArray<>();

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        public BaseFragment createFragment(int position) {
            // The tab provider builds the page for each tab item. The page index is added to any
            // existing arguments, so arguments the provider set are kept. A null fragment is
            // returned unchanged.
            BaseFragment fragment = getAppModule().tabProvider().newTabFragment(tabItems.get(position), position);
            if (fragment != null) {
                Bundle args = fragment.getArguments();
                if(args == null){
                    args = new Bundle();
                }
                args.putInt("vn.ants.support.v2.base.fragment_index", position);
                fragment.setArguments(args);
            }
            return fragment;
        }

        public BaseFragment getFragmentAt(int pos) {
            return fragments.get(pos);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragments.remove(position);
        }

        @Override
        public int getCount() {
            // Zero pages while tabItems is unset.
            return tabItems == null ? 0 : tabItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabItems.get(position).getName();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return an existing or restored fragment instead of a new one from getItem;
            // recording it here covers both cases.
            Object fragment = super.instantiateItem(container, position);
            fragments.put(position, (BaseFragment) fragment);
            return fragment;
        }

        // Restoring is skipped once when requested, then enabled again
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // Skipping leaves the adapter without its saved fragments and states, so pages are
            // built fresh through getItem.
            if (!skipRestore) {
                super.restoreState(state, loader);
            }
            skipRestore = false;
        }
    }
}

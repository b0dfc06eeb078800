package core.app.tab;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.andatsoft.app.yougif.R;

import core.app.AppContainer;
import core.app.data.config.AppConfig;
import core.app.data.config.TabItem;
import core.app.screen.BaseFragment;
import core.app.screen.main.feed.GifDownloadFragment;
import core.app.screen.main.feed.StaggeredFeedFragment;
import core.app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tabs from the config: which are shown, where the bar sits, their views and pages.
 */
public class TabProvider {

    /**
     * The config's tabs that are enabled and shown by the user, in the config's order.
     */
    public List<TabItem> getTabItems(Context context) {
        List<TabItem> items = new ArrayList<>();
        AppConfig config = AppContainer.getInstance().getConfig();
        if (config != null && config.navItems != null) {
            for (TabItem item : config.navItems) {
                if (item.isEnabled() && item.isUserShow()) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    public boolean isTabAtBottom() {
        AppConfig config = AppContainer.getInstance().getConfig();
        return config != null && config.tabAtBottom;
    }

    /**
     * The tab's icon (by resource name, else cat_def) and title.
     */
    public View createTabView(TabLayout tabLayout, TabItem tabItem, int position) {
        Context context = tabLayout.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.news_layout_tab_item, tabLayout, false);
        int iconId = ViewUtils.getResourceIdByName(context, tabItem.getResIconName(), "drawable");
        TextView iconView = (TextView) view.findViewById(R.id.tv_tab_icon);
        iconView.setCompoundDrawablesWithIntrinsicBounds(iconId != 0 ? iconId : R.drawable.cat_def, 0, 0, 0);
        TextView titleView = (TextView) view.findViewById(R.id.tv_tab_title);
        titleView.setText(tabItem.getName());
        return view;
    }

    /**
     * The page of a tab: a staggered grid for feed layout 2, else the GIF feed. Arguments:
     * "page_config" the tab, "type" its feed layout.
     */
    public BaseFragment newTabFragment(TabItem tabItem, int position) {
        BaseFragment fragment = tabItem.getFeedLayout() == 2 ? new StaggeredFeedFragment() : new GifDownloadFragment();
        Bundle args = new Bundle();
        args.putParcelable("page_config", tabItem);
        args.putInt("type", tabItem.getFeedLayout());
        fragment.setArguments(args);
        return fragment;
    }
}

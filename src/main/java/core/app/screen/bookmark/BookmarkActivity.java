/*
 * Hosts a single bookmark-list fragment chosen by the intent's int extra "data", and owns the
 * title text and the action-menu button above it. onBindViews finds the views through initViews,
 * and onAfterInit then uses titleView to label the chosen list, so it depends on those views
 * already being bound. The fragments call back into setTitleText, setActionMenuVisible and
 * setActionMenuSelected, and the menu button sends each click to every BaseBookmarkFragment in the
 * fragment manager. On restore, the fragment committed under the tag "BookmarkFragment" is reused.
 */
package core.app.screen.bookmark;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.andatsoft.app.yougif.R;

import core.app.screen.BaseActivity;
import core.app.screen.bookmark.fragment.BaseBookmarkFragment;
import core.app.util.CoreUtils;

import java.util.List;

public class BookmarkActivity extends BaseActivity {
    /**
     * The menu button shared by all list types; fragments show, hide and restyle it through the
     * public setters below.
     */
    protected ImageButton actionMenuButton;
    /**
     * The fragment shown in the container, either built in onAfterInit or found by tag after a
     * restore; onBackPressed passes back presses to it.
     */
    private BaseBookmarkFragment currentFragment;
    private TextView titleView;

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        ImageButton backButton = (ImageButton) findViewById(R.id.ib_back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BookmarkActivity.this.onBackPressed();
                }
            });
        }

        actionMenuButton = (ImageButton) findViewById(R.id.action_menu);
        if (actionMenuButton != null) {
            actionMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every attached BaseBookmarkFragment gets the click, not only
                    // currentFragment, so a fragment left over after a restore still toggles its
                    // action layout.
                    List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                    if (CoreUtils.isNotEmpty(fragmentList)) {
                        for (Fragment fragment : fragmentList) {
                            if (fragment instanceof BaseBookmarkFragment) {
                                ((BaseBookmarkFragment) fragment).onActionMenuClick();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Replaces whatever the container holds and uses the same tag that onAfterInit looks up, which
     * is what lets a restored activity find the fragment again.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.lo_container, fragment, "BookmarkFragment");
        transaction.commit();
    }

    protected BaseBookmarkFragment createOfflineFragment() {
        BaseBookmarkFragment fragment = getFragmentFactory().newOfflineFragment();
        // Arguments the factory already set are kept, and "category" is added to them.
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        if (getIntent() != null) {
            args.putParcelable("category", getIntent().getParcelableExtra("category"));
            fragment.setArguments(args);
            return fragment;
        }
        // Reached only when there is no intent; onAfterInit then shows the "Invalid!!!" snackbar.
        return null;
    }

    protected BaseBookmarkFragment createRecentFragment() {
        return getFragmentFactory().newRecentFragment();
    }

    protected BaseBookmarkFragment createDownloadedFragment() {
        return getFragmentFactory().newDownloadedFragment();
    }

    public void setActionMenuVisible(boolean actionMenuVisible) {
        if (actionMenuButton != null) {
            actionMenuButton.setVisibility(actionMenuVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Swaps the icon to mark whether the fragment's action layout is open; BaseBookmarkFragment
     * calls it each time that layout is toggled or set.
     */
    public void setActionMenuSelected(boolean isSelected) {
        actionMenuButton.setImageResource(isSelected ? R.drawable.ic_action_selected : R.drawable.ic_action);
    }

    @Override
    protected void onAfterInit(Bundle savedState) {
        super.onAfterInit(savedState);

        // On restore, the fragment found under "BookmarkFragment" is reused; a new one is built from the
        // intent only when that lookup gives nothing.
        if (savedState != null) {
            currentFragment = (BaseBookmarkFragment) getSupportFragmentManager().findFragmentByTag("BookmarkFragment");
        }
        if (currentFragment == null) {
            // The extra selects the list; for example, data=3 builds the recent fragment, sets the
            // recent_news title and hides the menu. A missing extra (0), 4 or any other value
            // builds nothing.
            switch (getIntent().getIntExtra("data", 0)) {
                case 1:
                    currentFragment = createOfflineFragment();
                    titleView.setText(getString(R.string.offline_news));
                    setActionMenuVisible(false);
                    break;
                case 2:
                    currentFragment = createBookmarkedFragment();
                    titleView.setText(getString(R.string.bookmarked_news));
                    break;
                case 3:
                    currentFragment = createRecentFragment();
                    titleView.setText(getString(R.string.recent_news));
                    setActionMenuVisible(false);
                    break;
                case 5:
                    currentFragment = createDownloadedFragment();
                    titleView.setText(getString(R.string.downloaded));
                    setActionMenuVisible(false);
                    break;
                default:
                    break;
            }
            // A null fragment comes either from an unknown "data" value or from
            // createOfflineFragment having no intent.
            if (currentFragment != null) {
                showFragment(currentFragment);
            } else {
                showOkSnackbar("Invalid!!!");
            }
        }

    }

    public void setTitleText(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    protected BaseBookmarkFragment createBookmarkedFragment() {
        return getFragmentFactory().newBookmarkFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.news_activity_bookmarks;
    }

    @Override
    public void onBackPressed() {
        // The fragment gets handleBackPressed first when isAdded() holds; super.onBackPressed runs in
        // every case.
        if (currentFragment != null && currentFragment.isAdded()) {
            currentFragment.handleBackPressed();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item acts like back, and the superclass still decides the return value.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onBindViews() {
        super.onBindViews();
        // Must run after super.onBindViews so titleView and the buttons exist before onAfterInit
        // uses them.
        initViews();
    }
}

package core.app.screen.pager;

import com.andatsoft.app.yougif.R;

import core.app.screen.BaseFragment;

/**
 * An empty pager page. The detail pager keeps one at position 0; settling on it closes the screen.
 */
public class BlankPageFragment extends BaseFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_blank_page;
    }
}

/*
 * Launcher activity: it sets its layout and, on a fresh start, places MainTabFragment in the
 * container.
 */
package core.app.screen.main;

import android.os.Bundle;

import com.andatsoft.app.yougif.R;

import core.app.screen.BaseActivity;
import core.app.screen.main.feed.MainTabFragment;

/**
 * The launcher: shows the home tabs.
 */
public class MainActivity extends BaseActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onAfterInit(Bundle savedInstanceState) {
        super.onAfterInit(savedInstanceState);
        // Skipped on restore, because the fragment manager brings back the earlier fragment
        // itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new MainTabFragment()).commit();
        }
    }
}

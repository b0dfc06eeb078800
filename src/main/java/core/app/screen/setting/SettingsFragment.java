/*
 * Settings dialog. initViews wires every row in ROW_IDS to one click listener and sets up the
 * font-size seek bar, and onViewsReady loads the stored size and labels. Each change goes through
 * onRowClick or the seek bar into the shared Settings instance, which is saved right away, then
 * updateLabels rereads Settings so the row texts show the new values. Choosing categories opens a
 * CategoryDialogFragment with this dialog as its listener, and saving there restarts the home
 * screen.
 */
package core.app.screen.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.andatsoft.app.yougif.R;

import core.app.dialog.BaseDialogFragment;
import core.app.helper.FontManager;
import core.app.screen.BaseActivity;
import core.app.screen.bookmark.BookmarkActivity;
import core.app.settings.Settings;

/**
 * Settings dialog opened from the home menu button. Every change is saved at once.
 */
public class SettingsFragment extends BaseDialogFragment implements CategoryListener {
    /**
     * Cycle order of the font-type row. FONT_NAMES holds the label at the same index, so both
     * arrays must keep the same length and order.
     */
    private static final int[] FONT_TYPES = {FontManager.FONT_DEFAULT, FontManager.FONT_SERIF,
            FontManager.FONT_SANS_SERIF, FontManager.FONT_MONOSPACE};
    private static final int[] FONT_NAMES = {R.string.setting_font_default, R.string.setting_font_serif,
            R.string.setting_font_sans_serif, R.string.setting_font_monospace};
    /**
     * Rows sharing rowClickListener. An id listed here does something only if onRowClick has a
     * case for it.
     */
    private static final int[] ROW_IDS = {R.id.tv_setting_theme, R.id.tv_setting_view_type,
            R.id.tv_setting_reading_speed, R.id.tv_setting_anim_speed, R.id.tv_setting_font_type,
            R.id.tv_setting_categories, R.id.tv_setting_downloaded, R.id.tv_setting_bookmarks,
            R.id.tv_setting_recent, R.id.tv_setting_saved, R.id.tv_setting_about, R.id.tv_setting_feedback,
            R.id.tv_setting_rate, R.id.tv_setting_share_app, R.id.tv_setting_more_apps};

    /**
     * Label views that updateLabels rewrites. The font size label is not in ROW_IDS, so only the
     * seek bar changes it.
     */
    private TextView themeView, viewTypeView, readingSpeedView, animSpeedView, fontSizeView, fontTypeView;
    private SeekBar fontSizeBar;

    private final View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onRowClick(v.getId());
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.news_dialog_fragment_settings;
    }

    @Override
    protected void initViews() {
        super.initViews();
        themeView = findView(R.id.tv_setting_theme);
        viewTypeView = findView(R.id.tv_setting_view_type);
        readingSpeedView = findView(R.id.tv_setting_reading_speed);
        animSpeedView = findView(R.id.tv_setting_anim_speed);
        fontSizeView = findView(R.id.tv_setting_font_size);
        fontTypeView = findView(R.id.tv_setting_font_type);
        for (int id : ROW_IDS) {
            findView(id).setOnClickListener(rowClickListener);
        }

        fontSizeBar = findView(R.id.sb_setting_font_size);
        // Keyboard steps move the bar by 25.
        fontSizeBar.setKeyProgressIncrement(25);
        fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The size is stored and saved only when a drag ends, not on every progress
                // change.
                Settings settings = Settings.getInstance();
                settings.setFontSizeFromPercent(seekBar.getProgress(), (BaseActivity) getActivity());
                settings.saveSettings(getContext());
                // Snaps to the step the size fell into.
                seekBar.setProgress(settings.getFontSizePercent());
                updateLabels();
            }
        });
    }

    @Override
    public void onViewsReady(Bundle savedInstanceState) {
        super.onViewsReady(savedInstanceState);
        // The bar starts from the stored percent rather than the layout's default.
        fontSizeBar.setProgress(Settings.getInstance().getFontSizePercent());
        updateLabels();
    }

    private void updateLabels() {
        Settings settings = Settings.getInstance();
        themeView.setText(getString(R.string.setting_theme_, getString(settings.getTheme() == 1
                ? R.string.setting_theme_dark : R.string.setting_theme_light)));
        viewTypeView.setText(getString(R.string.setting_view_type_, getString(settings.getViewType() == 1
                ? R.string.setting_view_type_cards : R.string.setting_view_type_list)));
        readingSpeedView.setText(getString(R.string.setting_reading_speed_, settings.getReadingSpeedLabel(getContext())));
        animSpeedView.setText(getString(R.string.setting_anim_speed_, settings.getAnimSpeedLabel(getContext())));
        // The stored size is scaled to a percent: for example, 1.25 is shown as 125.
        fontSizeView.setText(getString(R.string.setting_font_size_, Math.round(settings.getFontSize() * 100)));
        fontTypeView.setText(getString(R.string.setting_font_type_, getString(FONT_NAMES[fontTypeIndex(settings.getFontType())])));
    }

    /**
     * An unknown stored type counts as the default one, as FontManager shows it.
     */
    private int fontTypeIndex(int fontType) {
        // Linear search over FONT_TYPES. When nothing matches, index 0 is returned.
        for (int i = 0; i < FONT_TYPES.length; i++) {
            if (FONT_TYPES[i] == fontType) return i;
        }
        return 0;
    }

    private void openBookmarks(BaseActivity activity, int data) {
        Intent intent = new Intent(activity, BookmarkActivity.class);
        // The "data" extra tells BookmarkActivity which list to open. The rows below pass 5, 2, 3
        // and 1.
        intent.putExtra("data", data);
        activity.startIntentOnce(intent);
    }

    private void onRowClick(int id) {
        BaseActivity activity = (BaseActivity) getActivity();
        // The activity is null once the dialog is detached, and the click is then ignored.
        if (activity == null) return;
        Settings settings = Settings.getInstance();
        switch (id) {
            case R.id.tv_setting_theme:
                settings.setTheme(settings.getOppositeTheme());
                settings.saveSettings(activity);
                // The activity comes back in the other theme.
                activity.recreate();
                // Returns before updateLabels, since the recreated activity rebuilds the screen.
                return;
            case R.id.tv_setting_view_type:
                // Toggles between 0 and 1: 0 gives 1, and 1 gives 0.
                int viewType = 1 - settings.getViewType();
                // Dispatched first: it does nothing once the stored value equals the new one.
                activity.dispatchViewTypeChange(viewType);
                settings.setViewType(viewType);
                settings.saveSettings(activity);
                break;
            case R.id.tv_setting_reading_speed:
                // Moves to the next reading speed and saves it. The new label comes from
                // updateLabels below.
                settings.cycleReadingSpeed();
                settings.saveSettings(activity);
                break;
            case R.id.tv_setting_anim_speed:
                settings.cycleAnimSpeed();
                settings.saveSettings(activity);
                break;
            case R.id.tv_setting_font_type:
                // Next type with wraparound: index 3 + 1 mod 4 gives 0. An unknown stored type
                // counts as index 0, so it moves to index 1.
                settings.applyFontType(FONT_TYPES[(fontTypeIndex(settings.getFontType()) + 1) % FONT_TYPES.length]);
                settings.saveSettings(activity);
                break;
            case R.id.tv_setting_categories:
                CategoryDialogFragment dialog = new CategoryDialogFragment();
                // This dialog listens for onCategoriesSaved from the category dialog.
                dialog.setListener(this);
                dialog.show(getFragmentManager(), "CategoryDialogFragment");
                break;
            case R.id.tv_setting_downloaded:
                openBookmarks(activity, 5);
                break;
            case R.id.tv_setting_bookmarks:
                openBookmarks(activity, 2);
                break;
            case R.id.tv_setting_recent:
                openBookmarks(activity, 3);
                break;
            case R.id.tv_setting_saved:
                openBookmarks(activity, 1);
                break;
            case R.id.tv_setting_about:
                activity.startIntentOnce(new Intent(activity, AboutActivity.class));
                break;
            case R.id.tv_setting_feedback:
                activity.sendFeedback();
                break;
            case R.id.tv_setting_rate:
                activity.rateApp();
                break;
            case R.id.tv_setting_share_app:
                activity.shareApp();
                break;
            case R.id.tv_setting_more_apps:
                activity.openPublisherPage(AboutActivity.getPublisher());
                break;
        }
        // Reached by every case except the theme one, so the labels show the changed value.
        updateLabels();
    }

    /**
     * The home tabs follow the saved order and visibility: the home screen starts again.
     */
    @Override
    public void onCategoriesSaved() {
        BaseActivity activity = (BaseActivity) getActivity();
        // Ignored when the dialog is no longer attached.
        if (activity != null) {
            activity.startHomeActivity(activity);
        }
    }
}

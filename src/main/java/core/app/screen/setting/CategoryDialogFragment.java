/*
 * Runs a dialog that lists the enabled tabs from the app config as checkable category rows, which
 * the user can reorder by dragging and then save. A listener must be set before the views are
 * ready, or the dialog dismisses itself at once. Save requires at least one checked row, shows
 * progress and runs SaveTask on the thread pool. The task writes the order and checked states into
 * the config and settings, then reports back on the main thread. On success the dialog dismisses
 * and tells the listener; on failure the save button comes back. Pausing cancels the task.
 */
package core.app.screen.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.andatsoft.app.yougif.R;

import core.app.AppContainer;
import core.app.adapter.ItemAdapter;
import core.app.adapter.item.CategoryItem;
import core.app.data.base.IFlexItem;
import core.app.data.config.AppConfig;
import core.app.data.config.TabItem;
import core.app.dialog.BaseDialogFragment;
import core.app.settings.Settings;
import core.app.util.CoreUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryDialogFragment extends BaseDialogFragment {
    private CategoryListener listener;
    private ItemAdapter adapter;
    private View progressView;
    private ImageButton saveButton;
    private RecyclerView recyclerView;
    private SaveTask saveTask;

    private ItemTouchHelper.Callback itemTouchCallback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Flag 3 is ItemTouchHelper.UP | DOWN for dragging, and 0 turns swiping off.
            return makeMovementFlags(3, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPos = viewHolder.getAdapterPosition();
            int toPos = target.getAdapterPosition();

            if (fromPos != toPos) {
                // Moves the item within the adapter's list, so the list order after dragging is
                // the order that gets saved. A long drag arrives as several one-step moves.
                Collections.swap(adapter.getItems(), fromPos, toPos);
                adapter.notifyItemMoved(fromPos, toPos);

                return true;
            }

            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }
    };

    public void setListener(CategoryListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.news_dialog_fragment_category;
    }

    @Override
    protected void initViews() {
        super.initViews();

        recyclerView = findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

        saveButton = findView(R.id.tv_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        progressView = findView(R.id.pb_save);
    }

    public void save() {
        List<IFlexItem> items = adapter.getItems();
        // With no items, save does nothing and shows no message.
        if (!CoreUtils.isNotEmpty(items)) return;

        // At least one category must stay checked, or the save stops with a message.
        if (countChecked(items) < 1) {
            showMessage(getString(R.string.msg_choose_at_least_one_cat));

            return;
        }

        showProgress();

        saveTask = new SaveTask(this, items);
        saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadCategories(AppConfig config) {
        // Only non-null, enabled tabs become rows, with type 1750 and checked when the tab is
        // shown to the user.
        List<TabItem> tabs = config.navItems;

        if (CoreUtils.isNotEmpty(tabs)) {
            List<IFlexItem> items = new ArrayList<IFlexItem>();

            for (TabItem tab : tabs) {
                if (tab != null && tab.isEnabled()) {
                    CategoryItem item = new CategoryItem(tab, 1750);
                    item.setChecked(tab.isUserShow());

                    items.add(item);
                }
            }

            adapter.setItems(items);
        }
    }

    @Override
    public void onViewsReady(Bundle savedInstanceState) {
        super.onViewsReady(savedInstanceState);

        AppConfig config = AppContainer.getInstance().getConfig();
        // The listener must be set through setListener before the dialog shows, and a config must
        // exist; otherwise the dialog logs and dismisses without loading.
        if (listener == null || config == null) {
            Log.e("xxx", "Category dialog frag dismiss. invalid data");
            dismiss();
            return;
        }

        loadCategories(config);
    }

    /**
     * Runs on the background thread. It writes each row's checked state into its tab and collects
     * all tab names, checked or not, in list order. Those names go to Settings, then the config is
     * remapped and saved. The tabs are updated before the config check, so they keep the new flags
     * even when this returns false.
     */
    private boolean saveCategories(List<IFlexItem> items) {
        List<String> categories = new ArrayList<String>();

        for (IFlexItem item : items) {
            if (item instanceof CategoryItem) {
                CategoryItem cat = (CategoryItem) item;
                // The row data is the TabItem that loadCategories passed to CategoryItem.
                TabItem tab = (TabItem) cat.getData();
                tab.setUserShow(cat.isChecked());
                categories.add(tab.getName());
            }
        }

        AppConfig config = AppContainer.getInstance().getConfig();
        if (config != null) {
            Settings.getInstance().saveCategories(getContext(), categories);
            config.mapTabItemWithSetting();
            AppContainer.getInstance().saveConfig(getContext(), config, false);

            return true;
        }

        return false;
    }

    private void showProgress() {
        // The button is hidden and disabled so a second save can't start while one is running.
        saveButton.setEnabled(false);
        saveButton.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    // Saves the category order and visibility off the main thread
    private static class SaveTask extends AsyncTask<Void, Void, Boolean> {
        List<IFlexItem> categories;
        /**
         * Held weakly, so a dialog the task outlives can be collected; each step then finds null
         * and skips its work.
         */
        WeakReference<CategoryDialogFragment> dialogRef;

        SaveTask(CategoryDialogFragment dialog, List<IFlexItem> categories) {
            this.dialogRef = new WeakReference<CategoryDialogFragment>(dialog);
            this.categories = categories;
        }

        protected Boolean doSave(Void... params) {
            CategoryDialogFragment dialog = dialogRef.get();

            // False when there are no items or the dialog is gone, and the button is then restored
            // if the dialog is still there.
            return categories != null && dialog != null && dialog.saveCategories(categories);
        }

        /**
         * Called from onPostExecute on the main thread.
         */
        protected void onSaved(Boolean result) {
            CategoryDialogFragment dialog = dialogRef.get();

            if (dialog != null) {
                dialog.onSaveResult(result);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return doSave(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSaved(result);
        }
    }

    private void cancelSaveTask() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so onSaveResult is not
        // reached.
        if (saveTask != null && !saveTask.isCancelled()) {
            saveTask.cancel(true);
        }
    }

    private int countChecked(List<IFlexItem> items) {
        int count = 0;

        if (CoreUtils.isNotEmpty(items)) {
            for (IFlexItem item : items) {
                if (item instanceof CategoryItem) {
                    CategoryItem cat = (CategoryItem) item;
                    if (cat.isChecked()) {
                        count += 1;
                    }
                }
            }
        }

        return count;
    }

    /**
     * Success dismisses first and then notifies the listener; failure swaps the progress view back
     * for an enabled save button.
     */
    private void onSaveResult(boolean result) {
        if (result) {
            dismiss();

            if (listener != null) {
                listener.onCategoriesSaved();
            }
        } else {
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setEnabled(true);
            progressView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        cancelSaveTask();
    }
}

/*
 * Base fragment that inflates a layout and runs initViews, setupListeners and loadData in that
 * order, reading a fragment index from its arguments. Messages, dialogs, caching and keyboard
 * calls are passed to the host when it is a BaseActivity and otherwise do nothing. View-type
 * changes and refreshes travel down through the child fragment manager. dispatchData turns content
 * into a flat list of posts and keeps them in PostCache only while onDataChanged runs.
 */
package core.app.screen;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.andatsoft.app.yougif.R;

import core.app.AppContainer;
import core.app.router.AppRouter;
import core.app.data.ContentData;
import core.app.data.base.IFlexItem;
import core.app.data.post.Post;
import core.app.data.post.PostGroup;
import core.app.cache.PostCache;
import core.app.screen.list.ListScreen;
import core.app.util.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {

	private static final String TAG = "b";

	protected View rootView;
	/**
	 * Read from the arguments in onCreate; it stays 0 when there are no arguments or the key is
	 * absent.
	 */
	protected int fragmentIndex;

	public AppRouter getRouter() {
		return AppContainer.getInstance().getRouter();
	}

	public AppContainer getAppModule() {
		return AppContainer.getInstance();
	}

	/**
	 * Returns true when the fragment handled the back press itself.
	 */
	public boolean handleBackPressed() {
		return false;
	}

	public boolean isViewTypeAware() {
		return false;
	}

	public void dispatchViewTypeChange(int newViewType) {
		// This fragment is only notified when it is an view-type-aware ListScreen. Children get
		// onDataChanged directly, not dispatchViewTypeChange, so grandchildren are not reached.
		if (this instanceof ListScreen && isViewTypeAware()) {
			// The current list items are passed back with the new view type, so the screen redraws
			// its own data.
			onDataChanged(newViewType, ((ListScreen) this).getListItems());
		}

		List<Fragment> list = getChildFragmentManager().getFragments();
		if (CoreUtils.isNotEmpty(list)) {
			for (Fragment fragment : list) {
				if (fragment instanceof ListScreen) {
					ListScreen listFragment = (ListScreen) fragment;
					if (listFragment.isViewTypeAware()) {
						listFragment.onDataChanged(newViewType, listFragment.getListItems());
					}
				}
			}
		}
	}

	/**
	 * Receives null when there was no data or no items, so overrides must handle a null list.
	 */
	protected void onDataChanged(int viewType, List<? extends IFlexItem> flexItems) {
		//Default
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			fragmentIndex = bundle.getInt("vn.ants.support.v2.base.fragment_index");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// inflate runs unconditionally, so a subclass must return a valid layout from
		// getLayoutResId.
		rootView = inflater.inflate(getLayoutResId(), container, false);

		initViews();
		setupListeners();
		loadData();

		return rootView;
	}

	protected void loadData() {
		//Default
	}

	protected int getLayoutResId() {
		return 0;
	}

	protected void initViews() {
		//Default
	}

	protected void setupListeners() {
		//Default
	}

	/**
	 * Collects the posts of the given data and keeps them in the post cache
	 * while onDataChanged() runs.
	 */
	protected void dispatchData(int viewType, ContentData data) {
		// Posts stay null for null data or an empty item list; otherwise a group adds all its
		// posts and other item types are dropped.
		List<Post> posts = null;
		if (data != null) {
			List<IFlexItem> items = data.getItems();
			if (CoreUtils.isNotEmpty(items)) {
				posts = new ArrayList<>();
				// Example: the items [Post A, PostGroup{B, C}, other item] give the posts [A, B,
				// C].
				for (IFlexItem item : items) {
					if (item instanceof PostGroup) {
						PostGroup group = (PostGroup) item;
						posts.addAll(group.getPosts());
					} else if (item instanceof Post) {
						posts.add((Post) item);
					}
				}
			}
			// For null data the cache is left alone, but it is still cleared below.
			PostCache.getInstance().setPosts(posts);
		}
		onDataChanged(viewType, posts);
		// Clearing right after the call means the cache holds these posts only while onDataChanged
		// runs.
		PostCache.getInstance().clear();
	}

	public <T extends View> T findViewById(int id) {
		if (rootView != null) {
			// The cast is unchecked, so a wrong target type fails only where the caller uses the
			// result.
			return (T) rootView.findViewById(id);
		}
		// Returns null before onCreateView has set rootView.
		return null;
	}

	public boolean canRefreshOnResume() {
		return false;
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void onRelease() {
	}

	public void showMessage(CharSequence message) {
		// With a null action the host adds a no-op listener, so the OK button dismisses the
		// indefinite snackbar.
		showSnackbar(message, Snackbar.LENGTH_INDEFINITE, getString(R.string.ok), null);
	}

	public void showSnackbar(CharSequence message) {
		showSnackbar(message, Snackbar.LENGTH_SHORT, null, null);
	}

	private void showSnackbar(CharSequence message, int duration, String caption, View.OnClickListener action) {
		// When the host is not a BaseActivity the message is dropped.
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showSnackbar(message, duration, caption, action);
		}
	}

	public void showAlertDialog(CharSequence message, DialogInterface.OnClickListener okClickListener) {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showAlertDialog(message, okClickListener);
		}
	}

	public void cacheObject(Object obj, Class objClass) {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).cacheObject(obj, objClass);
		}
	}

	public void hideKeyboard() {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).hideKeyboard();
		}
	}

	public void refreshChildren() {
		// The base version only recurses, so every nested BaseFragment is reached, and only
		// overrides do any refreshing.
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (CoreUtils.isNotEmpty(fragments)) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof BaseFragment) {
					((BaseFragment) fragment).refreshChildren();
				}
			}
		}
	}
}

package core.app.screen;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.a.i;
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

/**
 * Fragment base: onCreateView inflates getLayoutResId() and then calls initViews, setupListeners
 * and loadData in that order.
 */
public class BaseFragment extends i {

	private static final String TAG = "b";

	protected View rootView;
	protected int fragmentIndex;

	public AppRouter getRouter() {
		return AppContainer.getInstance().getRouter();
	}

	public boolean isAccentAware() {
		return false;
	}

	public void dispatchAccentChange(int newAccent) {
		// This fragment is only notified when it is an accent-aware ListScreen. Children get
		// onDataChanged directly, not dispatchAccentChange, so grandchildren are not reached.
		if (this instanceof ListScreen && isAccentAware()) {
			onDataChanged(newAccent, ((ListScreen) this).getListItems());
		}

		List<i> list = s().c();
		if (CoreUtils.isNotEmpty(list)) {
			for (i fragment : list) {
				if (fragment instanceof ListScreen) {
					ListScreen listFragment = (ListScreen) fragment;
					if (listFragment.isAccentAware()) {
						listFragment.onDataChanged(newAccent, listFragment.getListItems());
					}
				}
			}
		}
	}

	protected void onDataChanged(int accent, List<? extends IFlexItem> flexItems) {
		//Default
	}

	@Override
	public void a(Context context) {
		super.a(context);
	}

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		Bundle bundle = k();
		if (bundle != null) {
			// Defaults to 0 when the key is absent.
			fragmentIndex = bundle.getInt("vn.ants.support.v2.base.fragment_index");
		}
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is set before the hooks run, so findViewById works inside them.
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
	protected void dispatchData(int accent, ContentData data) {
		List<Post> posts = null;
		if (data != null) {
			List items = data.getItems();
			if (CoreUtils.isNotEmpty(items)) {
				posts = new ArrayList<>();
				for (IFlexItem item : (List<IFlexItem>) items) {
					if (item instanceof PostGroup) {
						PostGroup group = (PostGroup) item;
						posts.addAll(group.getPosts());
					} else if (item instanceof Post) {
						posts.add((Post) item);
					}
				}
			}
			// The cache is only set when data is non-null, and it holds null when there are no
			// items. Group posts are flattened in order.
			PostCache.getInstance().setPosts(posts);
		}
		onDataChanged(accent, posts);
		// The cache is cleared as soon as onDataChanged returns, so the posts are only reachable
		// during that call.
		PostCache.getInstance().clear();
	}

	public <T extends View> T findViewById(int id) {
		// Returns null until onCreateView has run.
		if (rootView != null) {
			return (T) rootView.findViewById(id);
		}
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
		showSnackbar(message, -2, a(R.string.ok), null);
	}

	public void showSnackbar(CharSequence message) {
		showSnackbar(message, -1, null, null);
	}

	private void showSnackbar(CharSequence message, int duration, String caption, View.OnClickListener action) {
		// Does nothing when the host is not a BaseActivity.
		if (p() instanceof BaseActivity) {
			((BaseActivity) p()).showSnackbar(message, duration, caption, action);
		}
	}

	public void showAlertDialog(CharSequence message, DialogInterface.OnClickListener okClickListener) {
		if (p() instanceof BaseActivity) {
			((BaseActivity) p()).showAlertDialog(message, okClickListener);
		}
	}

	public void cacheObject(Object obj, Class objClass) {
		if (p() instanceof BaseActivity) {
			((BaseActivity) p()).cacheObject(obj, objClass);
		}
	}

	public void hideKeyboard() {
		if (p() instanceof BaseActivity) {
			((BaseActivity) p()).hideKeyboard();
		}
	}

	/**
	 * Only recurses into child fragments; any actual refresh must come from a subclass override.
	 */
	public void refreshChildren() {
		List<i> fragments = s().c();
		if (CoreUtils.isNotEmpty(fragments)) {
			for (i fragment : fragments) {
				if (fragment instanceof BaseFragment) {
					((BaseFragment) fragment).refreshChildren();
				}
			}
		}
	}
}

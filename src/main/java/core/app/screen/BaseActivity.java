/*
 * Base screen that runs a fixed chain of overridable hooks in onCreate, gates outside launches and
 * shows messages. onCreate calls onPreCreate, onSetup and applyTheme, then either redirects
 * through onRedirect or builds the content. Content is built either by onCustomInit or by the
 * default chain: onInitViews, setContentView, checkState, onBindViews, onBindData, onAfterInit and
 * onDataLoaded, followed by onFinishSetup. The intentAllowed flag is cleared by each gated launch
 * and set again in onResume, so a gated launch can fire only once per resume. A connectivity
 * receiver lives from onStart to onStop and refreshes the fragments once the network returns after
 * a loss.
 */
package core.app.screen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.andatsoft.app.yougif.R;

import core.app.AppContainer;
import core.app.BaseApplication;
import core.app.router.AppRouter;
import core.app.data.config.AppConfig;
import core.app.data.config.TabItem;
import core.app.settings.Settings;
import core.app.util.CoreUtils;
import core.app.util.DeviceInfo;
import core.app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

	private static final String TAG = "a";

	/**
	 * Records which branch onCreate took: false when it redirected, true when it built content.
	 */
	private boolean contentInitialized;
	/**
	 * Cleared by each gated launch and restored in onResume, so repeated calls before the screen
	 * resumes launch nothing.
	 */
	private boolean intentAllowed = true;
	/**
	 * Set while no network is seen; the first broadcast that finds the network again clears it and
	 * reloads the fragments exactly once.
	 */
	private boolean pendingReload;

	/**
	 * While the flag is false, broadcasts that report a network do nothing, so an online-to-online
	 * change never reloads.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
				pendingReload = true;
			} else if (pendingReload) {
				pendingReload = false;
				reloadFragments();
			}
		}
	};

	/**
	 * Runs only when shouldInitContent returned false; the default replaces the task with the home
	 * activity.
	 */
	protected void onRedirect(Bundle savedInstanceState) {
		startHomeActivity(this);
	}

	protected boolean shouldInitContent(Bundle savedInstanceState) {
		return true;
	}

	/**
	 * Uses the caption as both subject and title when it is given, and opens a chooser instead of
	 * a fixed app.
	 */
	public void shareText(String caption, String text) {
		if (!intentAllowed) return;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		if (caption != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, caption);
			intent.putExtra(Intent.EXTRA_TITLE, caption);
		}
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intentAllowed = false;
		startActivity(Intent.createChooser(intent, getString(R.string.share)));
	}

	public void rateApp() {
		String packageName = getPackageName();
		openMarket(packageName);
	}

	public void shareApp() {
		if (!intentAllowed) return;
		Intent intent = new Intent(Intent.ACTION_SEND);
		String packageLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_share_app_subject, getString(R.string.app_name)));
		intent.putExtra(Intent.EXTRA_TEXT, packageLink);
		// When no app can take the intent nothing is started, and intentAllowed stays true.
		if (intent.resolveActivity(getPackageManager()) != null) {
			intentAllowed = false;
			startActivity(Intent.createChooser(intent, getString(R.string.share)));
		}
	}

	/**
	 * The message/rfc822 type limits the handlers to mail apps; when none exists, a short snackbar
	 * reports it and the gate stays open.
	 */
	public void sendEmail(String to, String subject, String content) {
		if (!intentAllowed) return;
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("message/rfc822");
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, content);
		if (sendIntent.resolveActivity(getPackageManager()) != null) {
			intentAllowed = false;
			startActivity(sendIntent);
		} else {
			showSnackbar(getString(R.string.msg_no_activity_found));
		}
	}

	/**
	 * Open Market application by package name
	 */
	public void openMarket(String packageName) {
		// Tries the market: scheme first and falls back to the store web page; if neither
		// resolves, nothing opens and the flag is left true.
		if (!intentAllowed) return;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market:details?id=" + packageName));
		if (intent.resolveActivity(getPackageManager()) != null) {
			intentAllowed = false;
			startActivity(intent);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
			if (intent.resolveActivity(getPackageManager()) != null) {
				intentAllowed = false;
				startActivity(intent);
			}
		}
	}

	public void showAlertDialog(CharSequence message, DialogInterface.OnClickListener okClickListener) {
		// A finishing activity gets no dialog; the Cancel button has no listener, so it only
		// closes the dialog.
		if (isFinishing()) return;
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.ok), okClickListener);
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.show();
	}

	public void showMessage(CharSequence message) {
		showSnackbar(message, Snackbar.LENGTH_LONG, null, null);
	}

	public void showToast(CharSequence message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void openPublisherPage(String pubName) {
		// Same fallback as openMarket, but this method neither checks nor clears intentAllowed.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + pubName));
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:" + pubName));
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
		}
	}

	public void cacheObject(Object obj, Class objClass) {
		// With any other Application type the object is silently dropped.
		if (getApplication() instanceof BaseApplication) {
			((BaseApplication) getApplication()).cacheObject(obj, objClass);
		}
	}

	public void showOkSnackbar(CharSequence message) {
		// The indefinite snackbar stays until dismissed; the empty listener exists only so the OK
		// button shows and dismisses it.
		showSnackbar(message, Snackbar.LENGTH_INDEFINITE, getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Do nothing
			}
		});
	}

	public void showSnackbar(CharSequence message) {
		showSnackbar(message, Snackbar.LENGTH_SHORT, null, null);
	}

	public void showSnackbar(CharSequence message, int duration, String caption, View.OnClickListener action) {
		// The snackbar is anchored to the window's content view; before that view exists, nothing
		// is shown.
		View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
		if (rootView == null) return;

		Snackbar snackbar = Snackbar.make(rootView, message, duration);
		snackbar.getView().setBackgroundColor(Color.BLACK);
		if (caption != null && caption.length() > 0) {
			// A no-op listener is used when action is null, so a caption alone still gives a
			// dismiss button.
			snackbar.setAction(caption, action == null ? new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//Do nothing
				}
			} : action);
		}
		snackbar.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView, which is why these
		// hooks run first.
		onPreCreate();
		onSetup();
		applyTheme();
		if (!shouldInitContent(savedInstanceState)) {
			contentInitialized = false;
			// Passing null makes super.onCreate skip restoring saved state, because no content is
			// built on this path.
			super.onCreate(null);
			onRedirect(savedInstanceState);
			return;
		}
		contentInitialized = true;
		super.onCreate(savedInstanceState);

		if (isCustomInit(savedInstanceState)) {
			onCustomInit(savedInstanceState);
		} else {
			onInitViews();
			int layoutResId = getLayoutResId();
			// A result of 0 or less means the subclass sets no layout here.
			if (layoutResId > 0) setContentView(layoutResId);

			int state = checkState(savedInstanceState);

			// A negative state stops the chain after the layout is set: no binding hooks, no
			// onDataLoaded and no onFinishSetup.
			if (state < 0) {
				showInvalidError(state);
				return;
			}

			onBindViews();
			onBindData();
			onAfterInit(savedInstanceState);
			onDataLoaded();
		}

		// Reached after both the custom and the default path, but not after a redirect or an
		// invalid state.
		onFinishSetup();
	}

	protected void onPreCreate() {
		//Default
	}

	protected void onSetup() {
		//Default
	}

	public AppConfig getAppConfig() {
		return AppContainer.getInstance().getConfig();
	}

	protected void applyTheme() {
		int resId = getThemeResId();
		// A non-positive id keeps the theme from the manifest.
		if (resId > 0) setTheme(resId);
	}

	protected boolean isCustomInit(Bundle savedInstanceState) {
		return false;
	}

	protected void onCustomInit(Bundle savedInstanceState) {
		//Default
	}

	protected int checkState(Bundle savedInstanceState) {
		return 0;
	}

	/**
	 * Called before the content view is set.
	 */
	protected void onInitViews() {
		//Default
	}

	/**
	 * Called after the content view is set.
	 */
	protected void onBindViews() {
		//Default
	}

	/**
	 * The execution of this method always after onBindViews()
	 */
	protected void onBindData() {
		//Default
	}

	protected void onAfterInit(Bundle savedInstanceState) {
		//Default
	}

	protected void onFinishSetup() {
		//Default
	}

	public int getThemeResId() {
		// The theme comes from the shared Settings, passing whether this screen wants theming.
		return Settings.getInstance().getThemeRes(this, isThemeEnabled());
	}

	protected boolean isThemeEnabled() {
		return true;
	}

	protected void showInvalidError(int errorCode) {
		showSnackbar("Invalid!!!" + errorCode);
	}

	protected void reloadFragments() {
		// Only top-level BaseFragments are called; each one passes the refresh down its own
		// children.
		List<Fragment> list = getSupportFragmentManager().getFragments();
		if (CoreUtils.isNotEmpty(list)) {
			for (Fragment fragment : list) {
				if (fragment instanceof BaseFragment) {
					((BaseFragment) fragment).refreshChildren();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opens the launch gate again once the user is back on this screen.
		intentAllowed = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onStop, so broadcasts arrive only while the screen is started.
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is ignored here.
		try {
			if (connectivityReceiver != null) {
				unregisterReceiver(connectivityReceiver);
			}
		} catch (IllegalArgumentException ignore) {
		}
	}

	public AppRouter getFragmentFactory() {
		return getRouter();
	}

	public AppRouter getRouter() {
		return AppContainer.getInstance().getRouter();
	}

	public void startHomeActivity(Activity activity) {
		AppRouter appRouter = getRouter();
		// NEW_TASK together with CLEAR_TASK empties the task, so the home activity ends up alone
		// in it.
		Intent intent = new Intent(activity, appRouter.getHomeActivity());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		// A zero pair of animations makes the switch happen without a transition.
		overridePendingTransition(0, 0);
	}

	/**
	 * Open search activity by the given query string.
	 */
	public void openSearch(String query, boolean editable) {
		Intent intent = new Intent(this, getRouter().getSearchActivity());
		intent.putExtra("vn.ants.support.app.news.intent.data.search_query", query);
		intent.putExtra("editable", editable);
		TabItem searchTabItem = getAppConfig().searchTabItem;
		if (searchTabItem != null) {
			// The cast requires getProviders to return an ArrayList, since the extra needs one;
			// otherwise a ClassCastException is thrown.
			ArrayList providers = (ArrayList) searchTabItem.getProviders();
			intent.putParcelableArrayListExtra("data_provider_configs", providers);
		}
		// Goes through the launch gate, so a second search call before resuming is ignored.
		startIntentOnce(intent);
	}

	public void dispatchViewTypeChange(int newViewType) {
		// Nothing is dispatched when newViewType equals the stored view type.
		if (Settings.getInstance().getViewType() == newViewType) return;
		// Only top-level BaseFragments are notified; each one forwards to its own ListScreen
		// children.
		List<Fragment> list = getSupportFragmentManager().getFragments();
		if (CoreUtils.isNotEmpty(list)) {
			for (Fragment fragment : list) {
				if (fragment instanceof BaseFragment) {
					BaseFragment baseFragment = (BaseFragment) fragment;
					baseFragment.dispatchViewTypeChange(newViewType);
				}
			}
		}
	}

	/**
	 * Open search activity with an editable query string.
	 */
	public void searchFor(String query) {
		openSearch(query, true);
	}

	public String getStoreUrl() {
		return "https://play.google.com/store/apps/details?id=" + getPackageName();
	}

	public void sendFeedback() {
		// The body is filled with the device model, the OS version and a fixed version string, in
		// that order.
		sendEmail(getString(R.string.text_feedback_to),
			getString(R.string.text_feedback_subject_,
				getString(R.string.app_name)),
			String.format(getString(R.string.text_feedback_content),
				DeviceInfo.getDeviceModel(),
				DeviceInfo.getOsVersion(),
				"1.0.6"));
	}

	public boolean isIntentAllowed() {
		return intentAllowed;
	}

	public void startIntentOnce(Intent intent) {
		// The flag is cleared before the launch, so a call made during startActivity is already
		// rejected.
		if (!intentAllowed) return;
		intentAllowed = false;
		startActivity(intent);
	}

	public void setKeyboardMode(int mode) {
		if (getWindow() != null) {
			getWindow().setSoftInputMode(mode);
		}
	}

	public void hideKeyboard() {
		View view = getCurrentFocus();
		// Focus is cleared first, and the keyboard is hidden through that view's window token;
		// with no focused view nothing happens.
		if (view != null) {
			view.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Last hook of the default chain, called after onAfterInit.
	 */
	public void onDataLoaded() {
	}

	protected int getLayoutResId() {
		// The default 0 means onCreate sets no content view.
		return 0;
	}
}

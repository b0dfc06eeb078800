package core.app.view.web;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * Chrome client of a VideoWebView. A web video player becomes active when the page asks to show
 * its video full screen (onShowCustomView) and inactive when it leaves full screen
 * (onHideCustomView). The full-screen view is laid over the host activity's window while active.
 */
public class VideoWebClient extends WebChromeClient {
    private final View webView;
    private ActiveStateListener activeStateListener;
    private View customView;
    private CustomViewCallback customViewCallback;
    private boolean active;

    public VideoWebClient(View webView) {
        this.webView = webView;
    }

    public void setActiveStateListener(ActiveStateListener listener) {
        this.activeStateListener = listener;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        ViewGroup decorView = findDecorView();
        // Only one full-screen view at a time, and only when there is a window to show it in.
        if (customView != null || decorView == null) {
            callback.onCustomViewHidden();
            return;
        }

        customView = view;
        customViewCallback = callback;
        decorView.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setActive(true);
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }

        if (customView.getParent() instanceof ViewGroup) {
            ((ViewGroup) customView.getParent()).removeView(customView);
        }
        customView = null;

        CustomViewCallback callback = customViewCallback;
        customViewCallback = null;
        if (callback != null) {
            callback.onCustomViewHidden();
        }
        setActive(false);
    }

    /**
     * Leaves full screen if the page is showing its video there.
     */
    public void exitFullScreen() {
        onHideCustomView();
    }

    private void setActive(boolean active) {
        if (this.active == active) {
            return;
        }

        this.active = active;
        if (activeStateListener != null) {
            if (active) {
                activeStateListener.onActivated();
            } else {
                activeStateListener.onDeactivated();
            }
        }
    }

    private ViewGroup findDecorView() {
        Context context = webView.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                View decorView = ((Activity) context).getWindow().getDecorView();
                return decorView instanceof ViewGroup ? (ViewGroup) decorView : null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        return null;
    }

    public interface ActiveStateListener {
        void onActivated();

        void onDeactivated();
    }
}

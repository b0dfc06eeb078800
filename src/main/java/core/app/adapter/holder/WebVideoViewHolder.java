/*
 * Video row backed by a VideoWebView. onMessage loads a URL, onEvent pauses the web view, onStart
 * resumes it, and onReload reloads it. The web view reports activation through webViewListener,
 * which drives the inherited setActive without a container. These playback methods do nothing when
 * the layout has no video_web_view, and isPlaying then returns false.
 */
package core.app.adapter.holder;

import android.view.View;

import com.andatsoft.app.yougif.R;

import core.app.view.web.VideoWebClient;
import core.app.view.web.VideoWebView;

public class WebVideoViewHolder extends VideoViewHolder {
    private VideoWebView webView;
    /**
     * Holds the last URL given to the web view, so binding the same link again does not reload it.
     */
    String currentUrl = null;

    public WebVideoViewHolder(View itemView) {
        super(itemView);
        // Here, not in initViews: the listener's initializer runs after the super constructor.
        if (webView != null) {
            webView.setActiveStateListener(webViewListener);
        }
    }

    @Override
    public void onReload() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        webView = findView(R.id.video_web_view);
    }

    @Override
    public void onMessage(String message) {
        if (webView == null) {
            return;
        }

        // A null message pauses playback but keeps currentUrl, so a later non-null message with
        // the same URL does not reload.
        if (message == null) {
            webView.pause();
        }

        // The match ignores case, so a link that differs from currentUrl only in letter case is
        // not reloaded.
        if (message != null && !message.equalsIgnoreCase(currentUrl)) {
            this.currentUrl = message;
            webView.setUrl(currentUrl);
        }
    }

    @Override
    protected void setActive(boolean active) {
        super.setActive(active);
    }

    /**
     * Activation events map to setActive(true) or setActive(false), which toggle the owner's pager
     * and notify a VideoStateListener owner.
     */
    VideoWebClient.ActiveStateListener webViewListener = new VideoWebClient.ActiveStateListener() {
        @Override
        public void onActivated() {
            setActive(true);
        }

        @Override
        public void onDeactivated() {
            setActive(false);
        }
    };

    @Override
    public void onEvent() {
        if (webView != null) {
            webView.pause();
        }
    }

    @Override
    public void onStart() {
        if (webView != null) {
            webView.resume();
        }
    }

    @Override
    public boolean isPlaying() {
        return webView != null && webView.isPlaying();
    }
}

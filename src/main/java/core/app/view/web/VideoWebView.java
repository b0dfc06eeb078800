package core.app.view.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that plays a video page. Its VideoWebClient tells when the player becomes active
 * (the video goes full screen) and inactive again; isPlaying follows that state.
 */
public class VideoWebView extends WebView {
    private VideoWebClient videoWebClient;

    public VideoWebView(Context context) {
        super(context);
        init();
    }

    public VideoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Pages and their links stay inside this view instead of opening a browser.
        setWebViewClient(new WebViewClient());
        videoWebClient = new VideoWebClient(this);
        setWebChromeClient(videoWebClient);
    }

    /**
     * The listener is told when the video becomes active or inactive; null removes it.
     */
    public void setActiveStateListener(VideoWebClient.ActiveStateListener listener) {
        videoWebClient.setActiveStateListener(listener);
    }

    public VideoWebClient getVideoWebClient() {
        return videoWebClient;
    }

    /**
     * Loads the url; an empty url loads nothing.
     */
    public void setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    /**
     * Leaves full screen and pauses the page (its media and scripts).
     */
    public void pause() {
        videoWebClient.exitFullScreen();
        onPause();
    }

    public void resume() {
        onResume();
    }

    public boolean isPlaying() {
        return videoWebClient.isActive();
    }
}

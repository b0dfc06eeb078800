package core.app.download;

import android.content.Context;
import android.text.TextUtils;

import core.app.util.GifFiles;

/**
 * Keeps a GIF's URL and title until the download can start (e.g. after the permission answer).
 */
public class GifDownloader {
    private String url;
    private String title;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Queues the download; true when queued. The title names the file, so characters a file
     * name can't hold become "_" and an empty title gets a time-based name.
     */
    public boolean download(Context context) {
        if (context == null) return false;
        String name = TextUtils.isEmpty(title) ? "gif_" + System.currentTimeMillis()
                : title.replaceAll("[\\\\/:*?\"<>|]", "_");
        return GifFiles.downloadGif(context, url, name);
    }
}

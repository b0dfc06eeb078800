package core.app.download;

import android.content.Context;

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
     * Queues the download, named by the title; true when queued.
     */
    public boolean download(Context context) {
        return GifFiles.downloadGif(context, url, title);
    }
}

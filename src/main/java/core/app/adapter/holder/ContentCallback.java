package core.app.adapter.holder;

/**
 * Adds reload, start, message and playing-state hooks to the adapter event.
 */
public interface ContentCallback extends AdapterCallback {

    void onReload();

    boolean isPlaying();

    void onStart();

    void onMessage(String message);
}

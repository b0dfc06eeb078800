package core.app.adapter.holder;

/**
 * Adds reload, start, message and enabled-state hooks to the adapter event.
 */
public interface ContentCallback extends AdapterCallback {

    void onReload();

    boolean isEnabled();

    void onStart();

    void onMessage(String message);
}

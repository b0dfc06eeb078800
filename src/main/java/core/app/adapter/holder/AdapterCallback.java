/*
 * Declares a single no-argument event hook that adapter code can invoke.
 */
package core.app.adapter.holder;

public interface AdapterCallback {

    void onEvent();
}

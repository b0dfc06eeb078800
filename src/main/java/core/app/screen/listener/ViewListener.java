/*
 * Callbacks a view owner implements for click, vertical scroll and long click.
 */
package core.app.screen.listener;

import android.view.View;

public interface ViewListener {
    void onViewClick(View view);

    void onViewScroll(View view, float dY);

    void onViewLongClick(View view);
}

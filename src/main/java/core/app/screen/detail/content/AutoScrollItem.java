package core.app.screen.detail.content;

import android.view.View;

/**
 * A pager page that AutoScrollManager can scroll: it names the view to scroll and switches its
 * hands-free mode on and off.
 */
public interface AutoScrollItem {
    View getScrollTarget();

    void enterAutoScrollMode();

    void exitAutoScrollMode();
}

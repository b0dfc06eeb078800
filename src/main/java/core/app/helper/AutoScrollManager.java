package core.app.helper;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;

/**
 * Hands-free reading. start() waits the quarter delay, then scrolls the scroll target down one
 * screen every base delay. Once a step reaches the end it waits delayForSpeedThreeQuarters (a
 * target that can't scroll at all waits the three-quarter delay) and moves the pager to its next
 * page; the pager's owner restarts the manager on that page. On the last page the listener's
 * onStop is called instead. Everything runs on the main thread through postDelayed.
 */
public class AutoScrollManager {
    private static AutoScrollManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private View scrollTarget;
    private ViewPager pager;
    private int quarterDelay, baseDelay, threeQuarterDelay, delayForSpeedThreeQuarters, animDuration;
    private AutoScrollListener listener;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (!canScroll()) {
                handler.postDelayed(nextPage, threeQuarterDelay);
                return;
            }
            scrollOnePage();
            if (listener != null) listener.onTick();
            // Checked once the scroll animation is over.
            handler.postDelayed(afterStep, animDuration);
        }
    };

    private final Runnable afterStep = new Runnable() {
        @Override
        public void run() {
            if (canScroll()) {
                handler.postDelayed(scrollStep, Math.max(0, baseDelay - animDuration));
            } else {
                handler.postDelayed(nextPage, delayForSpeedThreeQuarters);
            }
        }
    };

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (pager == null || pager.getAdapter() == null
                    || pager.getCurrentItem() + 1 >= pager.getAdapter().getCount()) {
                AutoScrollListener stoppedListener = listener;
                stop();
                if (stoppedListener != null) stoppedListener.onStop();
                return;
            }
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }
    };

    public static synchronized AutoScrollManager getInstance() {
        if (instance == null) {
            instance = new AutoScrollManager();
        }
        return instance;
    }

    public AutoScrollManager setScrollTarget(View scrollTarget) {
        this.scrollTarget = scrollTarget;
        return this;
    }

    public AutoScrollManager setPager(ViewPager pager) {
        this.pager = pager;
        return this;
    }

    public AutoScrollManager setQuarterDelay(int quarterDelay) {
        this.quarterDelay = quarterDelay;
        return this;
    }

    public AutoScrollManager setBaseDelay(int baseDelay) {
        this.baseDelay = baseDelay;
        return this;
    }

    public AutoScrollManager setThreeQuarterDelay(int threeQuarterDelay) {
        this.threeQuarterDelay = threeQuarterDelay;
        return this;
    }

    public AutoScrollManager setDelayForSpeedThreeQuarters(int delay) {
        this.delayForSpeedThreeQuarters = delay;
        return this;
    }

    public AutoScrollManager setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
        return this;
    }

    public AutoScrollManager setListener(AutoScrollListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        removeCallbacks();
        if (listener != null) listener.onStart();
        handler.postDelayed(scrollStep, quarterDelay);
    }

    /** Drops the pending steps; the settings stay, so start() carries on from here. */
    public void pause() {
        removeCallbacks();
    }

    /** Drops the pending steps and forgets target, pager and listener, telling nobody. */
    public void stop() {
        removeCallbacks();
        scrollTarget = null;
        pager = null;
        listener = null;
    }

    private void removeCallbacks() {
        handler.removeCallbacks(scrollStep);
        handler.removeCallbacks(afterStep);
        handler.removeCallbacks(nextPage);
    }

    private boolean canScroll() {
        return scrollTarget != null && scrollTarget.getHeight() > 0
                && scrollTarget.canScrollVertically(1);
    }

    private void scrollOnePage() {
        int dy = scrollTarget.getHeight();
        if (scrollTarget instanceof RecyclerView) {
            ((RecyclerView) scrollTarget).smoothScrollBy(0, dy);
        } else if (scrollTarget instanceof ScrollView) {
            ((ScrollView) scrollTarget).smoothScrollBy(0, dy);
        } else {
            scrollTarget.scrollBy(0, dy);
        }
    }

    public interface AutoScrollListener {
        void onStart();
        void onTick();
        void onStop();
    }
}

/*
 * Shows a description row whose placeholder view pulses with a fade-in animation that repeats
 * without end in reverse. The animation is built once in initViews, restarted on each setItem and
 * cleared when the row is recycled.
 */
package core.app.adapter.holder;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.andatsoft.app.yougif.R;

import core.app.data.base.IFlexItem;

public class ShimmerViewHolder extends DescViewHolder {
    private View placeholderView;
    private Animation animation;

    public ShimmerViewHolder(ItemClickListener clickListener, View view) {
        super(clickListener, view);
    }

    @Override
    protected void initViews() {
        super.initViews();
        placeholderView = findView(R.id.layout_place_holder);

        animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        // INFINITE together with REVERSE runs the fade in and then back out again without end,
        // which produces the pulse.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);

        placeholderView.startAnimation(animation);
    }

    /**
     * Starts the pulse again on every bind, since recycling stops it.
     */
    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);
        placeholderView.startAnimation(animation);
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        Log.d("xxx", "shimmer onDetachedFromWindow() called");
        if (placeholderView != null) {
            // Stops the pulse while the holder sits in the recycled pool.
            placeholderView.clearAnimation();
        }
    }
}

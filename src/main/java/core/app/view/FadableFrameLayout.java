package core.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that fades out as its fade progress goes from 0 (fully shown) to 1 (fully faded).
 */
public class FadableFrameLayout extends FrameLayout {
    private float fadeProgress;

    public FadableFrameLayout(Context context) {
        super(context);
    }

    public FadableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Clamped to 0..1; 0 clears the fade.
     */
    public void setFadeProgress(float progress) {
        fadeProgress = Math.max(0f, Math.min(1f, progress));
        setAlpha(1f - fadeProgress);
    }

    public float getFadeProgress() {
        return fadeProgress;
    }
}

package core.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width: height = width / ratio, where the ratio is width
 * over height. A ratio of 0 or less leaves the normal measuring in place.
 */
public class DynamicHeightImageView extends ImageView {
    private float ratio;

    public DynamicHeightImageView(Context context) {
        super(context);
    }

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float widthOverHeight) {
        if (this.ratio != widthOverHeight) {
            this.ratio = widthOverHeight;
            requestLayout();
        }
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0) {
            int width = getMeasuredWidth();
            int height = (int) (width / ratio);
            setMeasuredDimension(width, height);
        }
    }
}

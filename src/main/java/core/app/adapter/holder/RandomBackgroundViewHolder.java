/*
 * GIF row that adds a title and a translucent tinted background. The tint's color comes from
 * PaletteColors by adapter position. Its alpha is chosen at random on every bind, so the same row
 * can look slightly different after each rebind.
 */
package core.app.adapter.holder;

import android.view.View;
import android.widget.TextView;
import android.support.v4.graphics.ColorUtils;

import com.andatsoft.app.yougif.R;

import core.app.data.post.Post;
import core.app.color.PaletteColors;

import java.util.Random;

public class RandomBackgroundViewHolder extends GifSecondaryViewHolder {
    private TextView titleView;
    private View backgroundView;

    public RandomBackgroundViewHolder(
            ItemClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView = findView(R.id.tv_title);
        backgroundView = findView(R.id.view_bg);
        // Title taps go through this holder's onClick and on to the click listener, the same as
        // other registered controls.
        titleView.setOnClickListener(this);
    }

    @Override
    public void bindPost(Post post) {
        super.bindPost(post);
        titleView.setText(post.getTitle());
        // Base color comes from PaletteColors by adapter position.
        int color = PaletteColors
                .getInstance().getColor(getAdapterPosition());
        // nextInt(50) + 100 gives an alpha from 100 to 149 out of 255, which is roughly 39% to 58%
        // opacity.
        color = ColorUtils.setAlphaComponent(color, new Random().nextInt(50) + 100);
        backgroundView.setBackgroundColor(color);
    }

    @Override
    protected int getPlaceholderRes() {
        return 0;
    }
}

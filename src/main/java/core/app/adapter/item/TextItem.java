/*
 * Holds one text block of view type 1600, which the adapter registry pairs with
 * TextContentViewHolder; only text and alignment can be set here.
 */
package core.app.adapter.item;

import android.graphics.Typeface;
import android.view.Gravity;

import core.app.data.base.FlexItem;

/**
 * A block of a post's detail text; alignment 1 centres it.
 */
public class TextItem extends FlexItem {
    private CharSequence text;
    private int alignment;
    private int iconRes;
    private int typefaceStyle = Typeface.NORMAL;

    public TextItem() {
        super(1600);
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public int getGravity() {
        // Any alignment other than 1, including the default 0, gives START.
        return alignment == 1 ? Gravity.CENTER_HORIZONTAL : Gravity.START;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTypefaceStyle() {
        return typefaceStyle;
    }
}

/*
 * Row that shows a TextItem's formatted text, with the item's gravity, typeface style and optional
 * left icon. The text size is the layout's size times the font size setting. Tapping a link inside
 * the text is reported as a click on the row, and during that call getClickedUrl returns the link.
 */
package core.app.adapter.holder;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andatsoft.app.yougif.R;

import core.app.adapter.item.TextItem;
import core.app.data.base.IFlexItem;
import core.app.helper.FontManager;
import core.app.settings.Settings;
import core.app.text.LinkClickMovementMethod;
import core.app.util.CoreUtils;

public class TextContentViewHolder extends BaseViewHolder {
    private TextView contentView;
    /**
     * Non-null only while the click listener runs for a link tap; null at every other time,
     * including plain row clicks.
     */
    private String clickedUrl;
    /**
     * The text size of the layout, in pixels; the font size setting scales it.
     */
    private float baseTextSize;

    public TextContentViewHolder(
            ItemClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }

    private void setupLinkHandler() {
        // The link handler stores the URL, then calls onClick, so the ItemClickListener can read
        // getClickedUrl, and then clears it. Returning true marks the tap as handled.
        contentView.setMovementMethod(new LinkClickMovementMethod() {
            @Override
            public boolean onLinkClick(String url) {
                clickedUrl = url;
                onClick(contentView);
                clickedUrl = null;
                return true;
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        contentView = (TextView) itemView.findViewById(R.id.tv_content);
        // Captured once, before any scaling, so repeated binds do not compound. Example: a 42px
        // base with a font size of 1.2 gives 50.4px on every bind, never 1.2 × 50.4.
        baseTextSize = contentView.getTextSize();
        setupLinkHandler();
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);
        if (item instanceof TextItem) {
            TextItem textItem = (TextItem) item;
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) contentView.getLayoutParams();
            // The layout params object is changed in place; the text and size updates that follow
            // request a new layout.
            params.gravity = textItem.getGravity();

            CharSequence text = CoreUtils.toFormattedText(textItem.getText());
            contentView.setText(text);
            contentView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);

            Typeface typeface = FontManager.getInstance().getTypeface(Settings.getInstance().getFontType());
            contentView.setTypeface(typeface, textItem.getTypefaceStyle());
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * Settings.getInstance().getFontSize());

            int iconRes = textItem.getIconRes();
            if (iconRes > 0) {
                // The number is treated as a drawable resource id and placed on the left.
                contentView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
                int padding = (int) CoreUtils.dpToPx(itemView.getContext(), 8f);
                contentView.setCompoundDrawablePadding(padding);
                // Left padding matches the icon gap; any other padding the layout had is replaced
                // with 0.
                contentView.setPadding(padding, 0, 0, 0);
            } else {
                // The else branch is needed because holders are reused; otherwise an icon and
                // padding from an earlier bind would remain.
                contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                contentView.setCompoundDrawablePadding(0);
                contentView.setPadding(0, 0, 0, 0);
            }
        }
    }

    public String getClickedUrl() {
        return clickedUrl;
    }
}

package core.app.text;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A LinkMovementMethod that first offers a tapped link's URL to onLinkClick. When onLinkClick
 * returns true the tap is consumed; otherwise the link opens the default way.
 */
public abstract class LinkClickMovementMethod extends LinkMovementMethod {

    public abstract boolean onLinkClick(String url);

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            URLSpan span = findUrlSpan(widget, buffer, event);
            if (span != null && onLinkClick(span.getURL())) {
                return true;
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * The URLSpan under the touch point, or null. Same offset arithmetic as LinkMovementMethod.
     */
    private URLSpan findUrlSpan(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }

        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();

        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);

        URLSpan[] spans = buffer.getSpans(offset, offset, URLSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}

package com.bravonex.baselib.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Makes the links of a TextView clickable and hands each tapped URL to a listener first; when the
 * listener does not handle it, the link opens as usual.
 */
public class LinkClickHelper extends LinkMovementMethod {

    public interface OnLinkClickListener {
        /** Returns true when the click was handled. */
        boolean onLinkClick(TextView view, String url);
    }

    private OnLinkClickListener listener;

    public static LinkClickHelper attach(TextView textView) {
        LinkClickHelper helper = new LinkClickHelper();
        textView.setMovementMethod(helper);
        return helper;
    }

    public LinkClickHelper setOnLinkClickListener(OnLinkClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout != null) {
                int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                URLSpan[] spans = buffer.getSpans(offset, offset, URLSpan.class);
                if (spans.length > 0 && listener.onLinkClick(widget, spans[0].getURL())) {
                    return true;
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}

/*
 * Turns a text containing a %s placeholder into plain text with a clickable, colored span in place
 * of the first %s, using the span text and color from XML attributes. The span is built once, in
 * the attribute constructors; the single-argument constructor builds none. A click on the span is
 * forwarded to the listener given to setOnClickListener, and every long press is consumed.
 */
package com.bravonex.baselib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bravonex.baselib.R;

public class SpanClickableTextView extends TextView {

    private String spanText;
    private int spanColor;
    private OnClickListener clickListener;

    public SpanClickableTextView(Context context) {
        super(context);
    }

    public SpanClickableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpanClickableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SpanClickableTextView, defStyleAttr, 0);
        spanText = a.getString(R.styleable.SpanClickableTextView_sctv_span_text);
        // When the color attribute is absent, the span uses the text's current color.
        spanColor = a
                .getColor(R.styleable.SpanClickableTextView_sctv_span_color, getCurrentTextColor());
        a.recycle();

        setupSpanText();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is stored instead of being passed to super, so it fires only through
        // onSpanClicked when the span is tapped; taps elsewhere on the text never call it.
        clickListener = l;
    }

    private void onSpanClicked() {
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    private void setupSpanText() {
        // Without a span text, the XML text is left unchanged.
        if (getText() == null || spanText == null) {
            return;
        }
        String text = getText().toString();
        // The split happens at the first %s only; for example, "Agree to %s now" with span "terms"
        // becomes "Agree to " + clickable "terms" + " now". A text with no %s returns early and is
        // left as it is.
        String[] texts = text.split("%s", 2);
        if (texts.length < 2) {
            return;
        }
        // The prefix replaces the whole text first, then the span and the suffix are appended
        // after it in that order.
        setText(texts[0]);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanText);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onSpanClicked();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the span in spanColor with no underline instead of the default link look.
                ds.setUnderlineText(false);
                ds.setColor(spanColor);
            }
        }, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        append(builder);
        append(texts[1]);
        // LinkMovementMethod is what routes touches to the ClickableSpan; the transparent
        // highlight hides the background shown on a pressed span.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(getResources().getColor(android.R.color.transparent));

        //拦截掉长按事件
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes every long press on this view.
                return true;
            }
        });
    }
}

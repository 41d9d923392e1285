/*
 * The constructor applies a shared app typeface from a synchronized static loader. It keeps the
 * style the inherited typeface already had, so a bold button stays bold.
 */
package com.bravonex.baselib.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button drawn in the app's text font (assets/fonts/app_font.ttf) when the app ships it, else in
 * the system font; the typeface is loaded once and shared.
 */
public class TypefacedButton extends AppCompatButton {
    private static Typeface sTypeface;
    private static boolean sLoaded;

    public TypefacedButton(Context context) {
        this(context, null);
    }

    public TypefacedButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public TypefacedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface typeface = getAppTypeface(context);
        if (typeface != null) {
            // getTypeface() here is the one set by the button style and attributes; a null one
            // counts as NORMAL.
            setTypeface(typeface, getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle());
        }
    }

    private static synchronized Typeface getAppTypeface(Context context) {
        if (!sLoaded) {
            // The flag is set before the attempt, so a missing asset is tried only once. The null
            // it leaves cached makes later buttons keep the system font.
            sLoaded = true;
            try {
                sTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/app_font.ttf");
            } catch (RuntimeException e) {
                sTypeface = null;
            }
        }
        return sTypeface;
    }
}

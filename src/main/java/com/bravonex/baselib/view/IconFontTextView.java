/*
 * Each constructor chains to the three-argument one with the platform text view style. That
 * constructor applies the icon typeface from a synchronized static loader unless the loader
 * returned null.
 */
package com.bravonex.baselib.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that draws its text with the app's icon font (assets/iconfont.ttf) when the app ships
 * it; the typeface is loaded once and shared.
 */
public class IconFontTextView extends AppCompatTextView {
    private static Typeface sIconFont;
    private static boolean sLoaded;

    public IconFontTextView(Context context) {
        this(context, null);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public IconFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface typeface = getIconFont(context);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    private static synchronized Typeface getIconFont(Context context) {
        if (!sLoaded) {
            // The flag is set before the attempt, so a missing or unreadable asset is tried only
            // once. The RuntimeException from createFromAsset leaves null cached, and later views
            // keep their default typeface.
            sLoaded = true;
            try {
                sIconFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "iconfont.ttf");
            } catch (RuntimeException e) {
                sIconFont = null;
            }
        }
        return sIconFont;
    }
}

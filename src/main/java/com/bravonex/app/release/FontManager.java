package com.bravonex.app.release;

import android.content.Context;

/**
 * Registry of the text fonts. Downloaded font files live in one directory, the same one that
 * TextTypefaceUtils loads typefaces from.
 */
public class FontManager {
    private static volatile FontManager sInstance;

    private final Context context;

    private FontManager(Context context) {
        this.context = context;
    }

    public static FontManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FontManager.class) {
                if (sInstance == null) {
                    sInstance = new FontManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /** Names (file names without extension) of the fonts in the font directory, sorted. */
    public java.util.List<String> getFontList() {
        return TextTypefaceUtils.getInstance(context).getFontNames();
    }

    /** The font's id: its place in getFontList counted from 1 (TextItem's font index); 0 when there is no such font. */
    public int getFontId(String name) {
        return getFontList().indexOf(name) + 1;
    }

    /** The typeface of a font id (see getFontId); null for 0 or an id past the list. */
    public android.graphics.Typeface getTypeface(int fontId) {
        java.util.List<String> names = getFontList();
        if (fontId <= 0 || fontId > names.size()) {
            return null;
        }
        return TextTypefaceUtils.getInstance(context).getTypeface(new java.io.File(getFontDir(), names.get(fontId - 1) + ".ttf"));
    }

    /** Directory that downloaded fonts are written to and read from. */
    public String getFontDir() {
        return TextTypefaceUtils.getInstance(context).getFontDirectory();
    }
}

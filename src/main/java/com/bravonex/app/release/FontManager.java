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

    // --- font panel: the typeface list the font panels show, row by row ---
    private volatile java.util.concurrent.ConcurrentHashMap<Integer, android.graphics.Typeface> typefaces =
            new java.util.concurrent.ConcurrentHashMap<>();
    /** The downloaded font files the current typeface map was built from, in file order. */
    private volatile java.util.List<String> typefaceFiles;
    private final java.util.Map<String, android.graphics.Typeface> builtinTypefaces =
            new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The font files in getFontDir() (.ttf/.otf), sorted by file name, as three parallel lists:
     * labels and names (the file name without extension) and files (the full path).
     */
    public java.util.List<java.util.List<String>> getFontLists() {
        java.util.List<String> labels = new java.util.ArrayList<>();
        java.util.List<String> names = new java.util.ArrayList<>();
        java.util.List<String> files = new java.util.ArrayList<>();
        java.io.File[] list = new java.io.File(getFontDir()).listFiles();
        if (list != null) {
            java.util.Arrays.sort(list);
            for (java.io.File file : list) {
                String name = file.getName();
                String lower = name.toLowerCase(java.util.Locale.ROOT);
                if (file.isFile() && (lower.endsWith(".ttf") || lower.endsWith(".otf"))) {
                    String base = name.substring(0, name.lastIndexOf('.'));
                    labels.add(base);
                    names.add(base);
                    files.add(file.getAbsolutePath());
                }
            }
        }
        return java.util.Arrays.asList(labels, names, files);
    }

    /**
     * The font panel's typefaces keyed by row: first the downloaded fonts of the server's font list
     * (the last file first; a premium one only for a premium user), then BuiltinFonts in order. A
     * font that cannot be read has no entry. The map is rebuilt (replaced) when the downloaded
     * fonts change.
     */
    public java.util.concurrent.ConcurrentHashMap<Integer, android.graphics.Typeface> getTypefaces() {
        java.util.List<String> files = listedFontFiles();
        if (!files.equals(typefaceFiles)) {
            rebuildTypefaces(files);
        }
        return typefaces;
    }

    /** Reads the font folder again and rebuilds the typeface map. */
    public void refresh(android.app.Activity activity) {
        rebuildTypefaces(listedFontFiles());
    }

    // --- video editor's font panel ---
    /** Names (file name without extension) of the downloaded fonts the panel lists, in file order. */
    public java.util.ArrayList<String> getUserFontNames() {
        java.util.ArrayList<String> names = new java.util.ArrayList<>();
        for (String path : listedFontFiles()) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            names.add(name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        }
        return names;
    }

    /** The names shown for getUserFontNames(), in the same order. */
    public java.util.ArrayList<String> getUserFontDisplayNames() {
        return getUserFontNames();
    }

    /** The typeface of a font file; null when it cannot be read. */
    public android.graphics.Typeface loadTypeface(java.io.File fontFile) {
        return TextTypefaceUtils.getInstance(context).getTypeface(fontFile);
    }

    /** The downloaded files that the font panel lists, in file order (see getTypefaces). */
    private java.util.List<String> listedFontFiles() {
        java.util.List<String> listed = new java.util.ArrayList<>();
        boolean premiumUser = com.bravonex.app.iab.IabUtils.isPremiumUser();
        for (String path : getFontLists().get(2)) {
            com.bravonex.app.cloud.CloudFontRepository.CloudFont font =
                    com.bravonex.app.cloud.CloudFontRepository.findFetchedFont(path.substring(path.lastIndexOf('/') + 1));
            if (font != null && (premiumUser || font.getPremium() == 0)) {
                listed.add(path);
            }
        }
        return listed;
    }

    private synchronized void rebuildTypefaces(java.util.List<String> files) {
        java.util.concurrent.ConcurrentHashMap<Integer, android.graphics.Typeface> map = new java.util.concurrent.ConcurrentHashMap<>();
        int row = 0;
        for (int i = files.size() - 1; i >= 0; i--, row++) {
            android.graphics.Typeface face = TextTypefaceUtils.getInstance(context).getTypeface(new java.io.File(files.get(i)));
            if (face != null) {
                map.put(row, face);
            }
        }
        for (String name : BuiltinFonts.getFontNames()) {
            android.graphics.Typeface face = getBuiltinTypeface(name);
            if (face != null) {
                map.put(row, face);
            }
            row++;
        }
        typefaces = map;
        typefaceFiles = files;
    }

    /** A bundled font's typeface (the same object each time); null when its asset cannot be read. */
    private android.graphics.Typeface getBuiltinTypeface(String name) {
        String asset = BuiltinFonts.getAssetPath(name);
        if (asset == null) {
            return android.graphics.Typeface.DEFAULT;
        }
        android.graphics.Typeface face = builtinTypefaces.get(name);
        if (face == null) {
            try {
                face = android.graphics.Typeface.createFromAsset(context.getAssets(), asset);
                builtinTypefaces.put(name, face);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return face;
    }

    /**
     * The font list the server offers (GET /v2/font), read now: the config of the cloud fonts
     * (CloudFontRepository.fetchFonts). It waits for the answer, so call it off the main thread.
     */
    @SuppressWarnings("unchecked")
    public static com.bravonex.app.cloud.fontlist.FontPackResult getFontConfig(Context context) {
        final Context app = context.getApplicationContext();
        final com.bravonex.app.cloud.fontlist.FontListRepository repository = new com.bravonex.app.cloud.fontlist.FontListRepository();
        try {
            return (com.bravonex.app.cloud.fontlist.FontPackResult) kotlinx.coroutines.BuildersKt.runBlocking(
                    kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> repository.queryFontListCo(app, "text_font", (kotlin.coroutines.Continuation) continuation));
        } catch (InterruptedException e) {
            return null;
        }
    }
}

package com.bravonex.app.release;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The fonts bundled with the app, in the order the font panels list them. "Default" is the
 * system's default face; every other font is the asset fonts/&lt;name&gt;.ttf. An underscore in a
 * name shows as a space.
 */
public class BuiltinFonts {

    /** The name of the system default face, which has no file. */
    public static final String DEFAULT = "Default";

    private static final List<String> NAMES = Collections.unmodifiableList(Arrays.asList(
            DEFAULT, "Serif", "Sans_Bold", "Serif_Italic", "Mono", "Condensed"));

    /** A fresh copy of the names, so callers may change their list. */
    public static ArrayList<String> getFontNames() {
        return new ArrayList<>(NAMES);
    }

    /** The asset path of a bundled font; null for the default face. */
    public static String getAssetPath(String name) {
        return DEFAULT.equals(name) ? null : "fonts/" + name + ".ttf";
    }
}

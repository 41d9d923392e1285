package com.bravonex.baselib.file;

import java.io.File;

/**
 * File-path helpers.
 */
public class PathUtils {
    /** The file name without its directory and its last extension: "/a/b/pack.zip" gives "pack". */
    public static String getBaseName(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}

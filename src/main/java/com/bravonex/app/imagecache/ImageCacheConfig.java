package com.bravonex.app.imagecache;

/**
 * Where ImageCacheManager keeps its disk cache. Empty (the default) means the app's cache
 * directory, cache/cm_image_cache; a path set here before the first use replaces it.
 */
public class ImageCacheConfig {
    private static volatile String cacheDirPath = "";

    public static String getCacheDirPath() {
        return cacheDirPath;
    }

    public static void setCacheDirPath(String path) {
        cacheDirPath = path == null ? "" : path;
    }
}

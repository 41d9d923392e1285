package com.bravonex.videolib.core;

import android.content.Context;

import java.io.File;

/**
 * The transitions' resource state. The plain transitions are drawn by the GL renderers and need
 * nothing; the themed ones (CHRISTMAS, ONE_LOVE) use resource packs downloaded into
 * files/transition/&lt;name&gt;/, announced by the download config files/transition/config.json.
 */
public final class TransitionDataLoader {
    static final String DIR = "transition";
    static final String DOWNLOAD_CONFIG = "config.json";

    private static volatile boolean loaded;
    private static volatile File rootDir;

    private TransitionDataLoader() {
    }

    public static boolean isLoaded(Context context) {
        return loaded;
    }

    /** Finds the transition folder (making it when missing). */
    public static synchronized void load(Context context) {
        File dir = new File(context.getApplicationContext().getFilesDir(), DIR);
        if (dir.isDirectory() || dir.mkdirs()) {
            rootDir = dir;
            loaded = true;
        }
    }

    /** True once the download config of the themed transitions is on the device. */
    public static boolean isDownloadConfigReady(Context context) {
        File dir = rootDir;
        return dir != null && new File(dir, DOWNLOAD_CONFIG).isFile();
    }

    /** The resource folder of a themed transition, or null before load(). */
    static File getResourceDir(String name) {
        File dir = rootDir;
        return dir == null ? null : new File(dir, name);
    }
}

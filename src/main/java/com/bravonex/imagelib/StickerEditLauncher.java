package com.bravonex.imagelib;

import android.content.Context;

import com.bravonex.baselib.storage.StorageUtils;

import java.io.File;

/**
 * Where the image editor keeps its working files: a base folder under the app's material root,
 * with one folder per kind of work (getFolderName for user images such as watermark logos).
 */
public class StickerEditLauncher {
    private static final String FOLDER_NAME = "sticker_edit";

    /** The editor's base folder, ending with a separator. */
    public static String getBaseDir(Context context) {
        return StorageUtils.getRootPath() + File.separator + ".edit" + File.separator;
    }

    /** The folder the sticker templates of a free layout are kept in, ending with a separator. */
    public static String getStickerTemplate() {
        return StorageUtils.getRootPath() + File.separator + ".edit" + File.separator + "template" + File.separator;
    }

    /** The hidden work folder for intermediate files, relative to a save folder (starts with a separator). */
    public static String getWorkDir() {
        return File.separator + ".work";
    }

    /** The root the editor's folders are under, ending with a separator (same as getBaseDir). */
    public static String getStorageRoot(Context context) {
        return getBaseDir(context);
    }

    /** The folder (under the root) for images made from text, e.g. a text item's background. */
    public static String getTextImageDir() {
        return "text_image" + File.separator;
    }

    /** The folder (under the base folder) for the editor's temporary images, ending with a separator. */
    public static String getTempDirName() {
        return ".temp" + File.separator;
    }

    /** The folder (under the base folder) holding the user's own images. */
    public static String getFolderName() {
        return FOLDER_NAME;
    }
}

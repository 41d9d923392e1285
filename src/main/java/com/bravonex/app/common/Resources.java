package com.bravonex.app.common;

/**
 * Resource-panel state shared between the editor panels and the store.
 */
public class Resources {
    /** Edit mode of the panel currently open. */
    public static int currentEditMode = 0;
    /** State of the last resource download (2 = finished). */
    public static int lastDownloadState = 0;

    private static String displayStoreInfoName;

    /** The package the store asked the panel to scroll to, if any. */
    public static String getDisplyStoreInfoName() {
        return displayStoreInfoName;
    }

    public static void setDisplyStoreInfoName(String name) {
        displayStoreInfoName = name;
    }
}

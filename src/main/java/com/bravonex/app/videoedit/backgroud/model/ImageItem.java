package com.bravonex.app.videoedit.backgroud.model;

/**
 * An image of a downloaded background pack: its id in the pack, its file and the pack's package.
 */
public class ImageItem extends BgItem {
    private final String id;
    private final String imagePath;
    private final String packageName;

    public ImageItem(String id, String imagePath, String packageName) {
        this.id = id;
        this.imagePath = imagePath;
        this.packageName = packageName;
    }

    public String getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getPackageName() {
        return packageName;
    }
}

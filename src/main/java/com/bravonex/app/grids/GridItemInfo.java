package com.bravonex.app.grids;

import java.io.Serializable;

/**
 * Descriptor of one grid layout: a built-in layout (bundled with the app, so already downloaded
 * and free) or a layout pack sent by the server (see cloud.layouts.CloudLayoutItem). The category
 * is the number of photos the layout holds.
 */
public class GridItemInfo implements Serializable {

    /**
     * Cover frames of a pack: frameCount pictures named from baseUrl.
     */
    public static class PreviewInfo implements Serializable {
        private final int frameCount;
        private final String baseUrl;

        public PreviewInfo(int frameCount, String baseUrl) {
            this.frameCount = frameCount;
            this.baseUrl = baseUrl;
        }

        public int getFrameCount() {
            return frameCount;
        }

        public String getBaseUrl() {
            return baseUrl;
        }
    }

    private final String id;
    private final String contentId;
    private final String packageName;
    private final int category;
    private final int versionCode;
    private final String archivesUrl;
    private final int archivesSize;
    private final float price;
    private final int points;
    private final String productId;
    private final String layoutId;
    private final int valueType;
    private final String logoUrl;
    private final int typeFlag;
    private final boolean premium;
    private final PreviewInfo previewInfo;
    private final String urlPath;
    private final String name;
    private final String bannerUrl;
    private final int downloadState;
    private boolean fromCloud;

    /**
     * A built-in layout: its id names both the content and the package, it is free and on the
     * device already.
     */
    public GridItemInfo(String id, int category) {
        this(id, id, id, category, 0, "", 0, 0f, 0, "", id, 0, null, 0, false, null, "", 1, null, null);
    }

    public GridItemInfo(String id, String contentId, String packageName, int category, int versionCode,
                        String archivesUrl, int archivesSize, float price, int points, String productId,
                        String layoutId, int valueType, String logoUrl, int typeFlag, boolean premium,
                        PreviewInfo previewInfo, String urlPath, int downloadState, String name, String bannerUrl) {
        this.id = id;
        this.contentId = contentId;
        this.packageName = packageName;
        this.category = category;
        this.versionCode = versionCode;
        this.archivesUrl = archivesUrl;
        this.archivesSize = archivesSize;
        this.price = price;
        this.points = points;
        this.productId = productId;
        this.layoutId = layoutId;
        this.valueType = valueType;
        this.logoUrl = logoUrl;
        this.typeFlag = typeFlag;
        this.premium = premium;
        this.previewInfo = previewInfo;
        this.urlPath = urlPath;
        this.downloadState = downloadState;
        this.name = name;
        this.bannerUrl = bannerUrl;
    }

    public String getId() {
        return id;
    }

    public String getContentId() {
        return contentId;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getCategory() {
        return category;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getArchivesUrl() {
        return archivesUrl;
    }

    public int getArchivesSize() {
        return archivesSize;
    }

    public float getPrice() {
        return price;
    }

    public int getPoints() {
        return points;
    }

    public String getProductId() {
        return productId;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public int getValueType() {
        return valueType;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getTypeFlag() {
        return typeFlag;
    }

    public boolean isPremium() {
        return premium;
    }

    public PreviewInfo getPreviewInfo() {
        return previewInfo;
    }

    public String getUrlPath() {
        return urlPath;
    }

    /**
     * The pack's display name; null for a built-in layout.
     */
    public String getName() {
        return name;
    }

    /**
     * The pack's banner picture; null for a built-in layout.
     */
    public String getBannerUrl() {
        return bannerUrl;
    }

    /**
     * 1 once the layout's archive is on the device.
     */
    public int getDownloadState() {
        return downloadState;
    }

    /**
     * The strip thumbnail: the pack's logo, or for a built-in layout the bundled drawable named
     * after the layout ("drawable://basic_4_2" for "...grid.basic_4_2").
     */
    public String getThumbnailPath() {
        if (logoUrl != null && !logoUrl.isEmpty()) {
            return logoUrl;
        }
        return "drawable://" + id.substring(id.lastIndexOf('.') + 1);
    }

    /** The more-layouts page's name for the thumbnail. */
    public String getThumbnail() {
        return getThumbnailPath();
    }

    /** The store product that unlocks the layout; empty for a built-in one. */
    public String getResourceKey() {
        return productId == null ? "" : productId;
    }

    public boolean isFree() {
        return !premium && price == 0f;
    }

    /** GridType value: premium packs are PACK_SHAPE, the others BASIC. */
    public int getType() {
        return premium ? GridType.PACK_SHAPE.getValue() : GridType.BASIC.getValue();
    }

    /** True for a layout that came with a pack from the server, false for a built-in one. */
    public boolean isCustom() {
        return fromCloud;
    }

    public void setFromCloud(boolean fromCloud) {
        this.fromCloud = fromCloud;
    }

    @Override
    public String toString() {
        return "GridItemInfo(id=" + id + ", category=" + category + ", price=" + price
                + ", premium=" + premium + ", fromCloud=" + fromCloud + ")";
    }
}

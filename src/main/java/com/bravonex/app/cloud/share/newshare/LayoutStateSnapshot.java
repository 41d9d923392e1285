/*
 * Captures the layout settings of the shared ImageContainer singleton together with edit counters
 * supplied by the caller, and compares two snapshots into a bit mask. Container-derived fields are
 * read only at construction; update replaces only the caller-supplied fields. diffFlags mixes real
 * differences between two snapshots with bits taken only from this snapshot or from the
 * container's current state.
 */
package com.bravonex.app.cloud.share.newshare;

import android.text.TextUtils;

import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageInfo;

public class LayoutStateSnapshot {
    /**
     * The only initializer that matters: the constructor overwrites every other field, but grid
     * mode keeps 2 unless the container reports 1 or 2.
     */
    private int gridMode = 2;
    private boolean noBg = false;
    private int bgColor = -1;
    private String bgPath = null;
    private int pattern0Index = 0;
    private int pattern1Index = 0;
    private String layoutPackage = "DEFAULT_LAYOUT_PKG";
    private int proportion = 0;
    private int layoutType = 0;
    private int cropFlag = 0;
    private int filterType = 0;
    private long timestamp = 0;
    private float outerSpace = 0.0F;
    private float innerSpace = 0.0F;
    private float cornerRadius = 0.0F;
    private float bgShapeIndex = 0.0F;
    private int imagesCount = 0;
    private boolean hasTitle = false;
    private int stickerCount = 0;
    private int textCount = 0;

    public LayoutStateSnapshot() {
        // Zeros make every caller-supplied field start at 0 or false until update is called.
        loadFromContainer(0, 0, 0, 0L, false, 0, 0);
    }

    /**
     * Does not re-read the container. A new snapshot is needed to capture fresh background,
     * spacing or layout values.
     */
    public void update(int layoutType, int cropFlag, int filterType, long timestamp, final boolean hasTitle, int textCount, int stickerCount) {
        this.stickerCount = stickerCount;
        this.textCount = textCount;
        this.cropFlag = cropFlag;
        this.timestamp = timestamp;
        this.hasTitle = hasTitle;
        this.layoutType = layoutType;
        this.filterType = filterType;
    }

    private void loadFromContainer(int layoutType, int cropFlag, int filterType, long timestamp, boolean hasTitle, int textCount, int stickerCount) {
        ImageContainer imageContainer = ImageContainer.getInstance();
        int container_grid_mode = imageContainer.getGridMode();
        if (container_grid_mode == 2 || container_grid_mode == 1) {
            gridMode = container_grid_mode;
        }

        this.textCount = textCount;
        this.stickerCount = stickerCount;
        proportion = imageContainer.getProportion();
        this.cropFlag = cropFlag;
        this.timestamp = timestamp;
        this.hasTitle = hasTitle;
        this.layoutType = layoutType;

        noBg = imageContainer.isNoBg();
        bgColor = imageContainer.getBgColor();
        bgPath = imageContainer.getBgPath();
        pattern0Index = imageContainer.getBgPattenIndex0();
        pattern1Index = imageContainer.getBgPattenIndex1();

        layoutPackage = imageContainer.getLayoutPackageIndex();
        outerSpace = imageContainer.getOuter_space();
        innerSpace = imageContainer.getInner_space();
        cornerRadius = imageContainer.getCorner_radious();
        bgShapeIndex = imageContainer.getBgShapeIndex();
        this.filterType = filterType;
        imagesCount = imageContainer.getImagesCount();
    }

    // Each bit of the result marks one kind of change between this snapshot and the other one.
    public int diffFlags(LayoutStateSnapshot other) {
        int result = 0;
        result |= gridMode != other.gridMode ? 0x1 : 0;
        // Set from this snapshot's counts alone. For example, stickerCount 1 with every other
        // field equal still gives 0x2.
        result |= (stickerCount != 0 || textCount != 0) ? 0x2 : 0;
        result |= proportion != other.proportion ? 0x4 : 0;
        result |= cropFlag != other.cropFlag ? 0x8 : 0;
        result |= timestamp != other.timestamp ? 0x10 : 0;
        // Like 0x2, set whenever this snapshot has a title, whatever the other one holds.
        result |= hasTitle ? 0x20 : 0;
        result |= layoutType != other.layoutType ? 0x40 : 0;
        result |= (noBg != other.noBg || bgColor != other.bgColor
                || pattern0Index != other.pattern0Index || pattern1Index != other.pattern1Index
                || (bgPath == null && bgPath != other.bgPath)
                || (bgPath != null && !bgPath.equals(other.bgPath)))
                ? 0x80 : 0;

        // Read from the container now, not from either snapshot.
        result |= ImageContainer.getInstance().getBgType() == 2 ? 0x100 : 0;

        // The image array may be null. Each element is dereferenced, so elements must be non-null.
        ImageInfo[] imageArray = ImageContainer.getInstance().getImages();
        if (imageArray != null) {
            for (ImageInfo imageInfo : imageArray) {
                if (!TextUtils.isEmpty(imageInfo.getLabel())) {
                    result |= 0x400;
                    break;
                }
            }
        }

        // Called on this snapshot's package, so that value must not be null.
        if (!layoutPackage.equals(other.layoutPackage))
            result |= 0x800;

        // Floats are compared exactly, so any tiny difference sets 0x1000. For example, grid mode
        // 1 against 2 plus a different filter gives 0x1 | 0x2000 = 0x2001.
        if (bgShapeIndex != other.bgShapeIndex || outerSpace != other.outerSpace
                || innerSpace != other.innerSpace || cornerRadius != other.cornerRadius)
            result |= 0x1000;

        if (filterType != other.filterType)
            result |= 0x2000;

        if (imagesCount != other.imagesCount)
            result |= 0x4000;

        if (imageArray != null) {
            for (ImageInfo imageInfo : imageArray) {
                if (!TextUtils.isEmpty(imageInfo.getTag())) {
                    result |= 0x20000;
                    break;
                }
            }
        }

        return result;

    }
}

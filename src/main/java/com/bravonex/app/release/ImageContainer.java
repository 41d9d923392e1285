package com.bravonex.app.release;

/**
 * Process-wide state of the current edit: the picked images and the canvas background.
 */
public class ImageContainer {

    private static volatile ImageContainer instance;

    private ImageInfo[] images;
    private int imageCount;
    private boolean enableImageSelectWithLayout;

    /** 1 none, 3 colour; other values are background resource ids. */
    private int backgroundId = 1;
    /** -20 means no colour is set. */
    private int bgColor = -20;
    private int pattenIndex = 0;
    private boolean bgChooseImage;
    private boolean paidBackground;

    public static ImageContainer getInstance() {
        if (instance == null) {
            synchronized (ImageContainer.class) {
                if (instance == null) {
                    instance = new ImageContainer();
                }
            }
        }
        return instance;
    }

    public ImageInfo[] getImages() {
        return images;
    }

    public void setImages(ImageInfo[] images) {
        this.images = images;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    /** True when the single picked item is a video clip. */
    public boolean isChooseVideoOnSingleEdit() {
        return images != null && images.length == 1 && images[0] != null && images[0].hasMask();
    }

    public boolean isEnableImageSelectWithLayout() {
        return enableImageSelectWithLayout;
    }

    public void setEnableImageSelectWithLayout(boolean enable) {
        this.enableImageSelectWithLayout = enable;
    }

    public int getBackgroundId() {
        return backgroundId;
    }

    public void setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
    }

    private boolean noBg;
    private String bgPath;
    private int bgType;
    private int bgPatternItemIndex;

    /** True while the canvas background is hidden. */
    public boolean isNoBg() {
        return noBg;
    }

    public void setNoBg(boolean noBg) {
        this.noBg = noBg;
    }

    public String getBgPath() {
        return bgPath;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public int getBgType() {
        return bgType;
    }

    public void setBgType(int bgType) {
        this.bgType = bgType;
    }

    public int getBgPatternItemIndex() {
        return bgPatternItemIndex;
    }

    public void setBgPatternItemIndex(int index) {
        this.bgPatternItemIndex = index;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getPattenIndex() {
        return pattenIndex;
    }

    public void setPattenIndex(int pattenIndex) {
        this.pattenIndex = pattenIndex;
    }

    public boolean isBgChooseImage() {
        return bgChooseImage;
    }

    public void setBgChooseImage(boolean bgChooseImage) {
        this.bgChooseImage = bgChooseImage;
    }

    public boolean isPaidBackground() {
        return paidBackground;
    }

    public void setIsPaidBackground(boolean paid) {
        this.paidBackground = paid;
    }

    private boolean batchProcessingMode;
    private boolean watermarkMode;

    /** True while the picked photos are saved one by one with the same edit (batch mode). */
    public boolean isBatchProcessingMode() {
        return batchProcessingMode;
    }

    public void setBatchProcessingMode(boolean batchProcessingMode) {
        this.batchProcessingMode = batchProcessingMode;
    }

    private boolean multiSelect;

    /** Lets the picker take several items (true) or one. */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /** True when the picked items include a video, so the grid is saved as a video. */
    public boolean isVideoGridMode() {
        if (images == null) {
            return false;
        }
        for (ImageInfo image : images) {
            if (image != null && image.hasMask()) {
                return true;
            }
        }
        return false;
    }

    /** Forgets the picked items and their mode, so the next pick starts empty. */
    public void reset() {
        images = null;
        imageCount = 0;
        multiSelect = false;
        batchProcessingMode = false;
    }

    /** True while the edit only adds a watermark to the picked photos. */
    public boolean isWatermarkMode() {
        return watermarkMode;
    }

    public void setWatermarkMode(boolean watermarkMode) {
        this.watermarkMode = watermarkMode;
    }

    /** Canvas aspect: above 1 the canvas is taller than wide (the save then sizes by height). */
    private float scale = 1.0f;
    /** 0 grid, 1 free, 4 layout with masks. */
    private int gridMode;
    private Object maskImages;
    private int bgShapeIndex;
    private int bgPattenIndex0;
    private int bgPattenIndex1;
    private int innerSpace;
    private int outerSpace;
    private int upSpace;
    private int downSpace;
    private final java.util.List<Object> historyTextItems = new java.util.ArrayList<>();

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getGridMode() {
        return gridMode;
    }

    public void setGridMode(int gridMode) {
        this.gridMode = gridMode;
    }

    public Object getMaskImages() {
        return maskImages;
    }

    public int getBgShapeIndex() {
        return bgShapeIndex;
    }

    public int getBgPattenIndex0() {
        return bgPattenIndex0;
    }

    public int getBgPattenIndex1() {
        return bgPattenIndex1;
    }

    public int getInner_space() {
        return innerSpace;
    }

    public int getOuter_space() {
        return outerSpace;
    }

    public int getUp_space() {
        return upSpace;
    }

    public int getDown_space() {
        return downSpace;
    }

    /** True when the images were picked together with a layout. */
    public boolean isSupportLayout() {
        return enableImageSelectWithLayout;
    }

    /** Background types of the layout's cells; null when the whole canvas has one background. */
    public java.util.List<Integer> getBgTypeList() {
        return bgTypeList;
    }

    private java.util.List<Integer> bgTypeList;

    /** Remembers the text items of a saved edit that are not remembered yet. */
    public void checkHistoryTextItem(java.util.List<?> items) {
        if (items == null) {
            return;
        }
        for (Object item : items) {
            if (!historyTextItems.contains(item)) {
                historyTextItems.add(item);
            }
        }
    }
}

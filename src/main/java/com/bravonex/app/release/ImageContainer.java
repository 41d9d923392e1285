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

    /** How many of the picked items are video clips. */
    public int getVideoCount() {
        int count = 0;
        if (images != null) {
            for (ImageInfo image : images) {
                if (image != null && image.hasMask()) {
                    count++;
                }
            }
        }
        return count;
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

    /** Ids of the grid layouts usable now, kept for the layout strip's rebuilds. */
    private com.bravonex.baselib.config.DelegatingSet<String> randomIndexList;

    public com.bravonex.baselib.config.DelegatingSet<String> getRandomIndexList() {
        return randomIndexList;
    }

    public void setRandomIndexList(com.bravonex.baselib.config.DelegatingSet<String> randomIndexList) {
        this.randomIndexList = randomIndexList;
    }

    /** Drops the video edit's data (its filter) when the grid changes. */
    public void resetVideoData() {
        videoGroupInfo = null;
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

    // --- set when a grid template is applied ---
    private boolean cutOut;
    private boolean bgRepeat;

    /** The background pattern group and the pattern within it (a template's wallpaper or dots). */
    public void setBgPattenIndex0(int index) {
        this.bgPattenIndex0 = index;
    }

    public void setBgPattenIndex1(int index) {
        this.bgPattenIndex1 = index;
    }

    /** True while the photos are cut out of their background; a template's background turns it off. */
    public boolean getCutOut() {
        return cutOut;
    }

    public void setCutOut(boolean cutOut) {
        this.cutOut = cutOut;
    }

    /** True when the background image is tiled instead of stretched. */
    public boolean isBgRepeat() {
        return bgRepeat;
    }

    public void setBgRepeat(boolean bgRepeat) {
        this.bgRepeat = bgRepeat;
    }

    /** How many images the edit holds. */
    public int getImagesCount() {
        return images == null ? 0 : images.length;
    }
    // --- end of grid template state ---

    public int getInner_space() {
        return innerSpace;
    }

    /** The spacing between grid cells across and down, in percent of the grid (canvas resize handles). */
    public float getX_inner() {
        return innerSpace;
    }

    public float getY_inner() {
        return innerSpace;
    }

    /** Background of a text item restored with an edit, by the item's position on the canvas. */
    public static class TextBackgroundInfo {
        public boolean enabled;
        public int color;
        public int type;
        public String path;
    }

    private final java.util.Map<Integer, TextBackgroundInfo> textItemBackgroundInfos = new java.util.HashMap<>();

    public TextBackgroundInfo getTextItemBackgroundInfo(int index) {
        return textItemBackgroundInfos.get(index);
    }

    public void clearTextItemBackgroundInfo() {
        textItemBackgroundInfos.clear();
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

    /** How many text items of earlier saved edits are remembered (see checkHistoryTextItem). */
    public byte getTextHistoryItem() {
        return (byte) historyTextItems.size();
    }

    // The template the edit started from, the filter of a video edit and the meme border spacing
    // (hundredths of the canvas height), as the save reports read them.
    private TemplateContainer templateContainer;
    private com.bravonex.imagelib.resources.filter.FilterGroupInfo videoGroupInfo;
    private byte upSpaceUnit100;
    private byte downSpaceUnit100;

    public TemplateContainer getTemplateContainer() {
        return templateContainer;
    }

    public void setTemplateContainer(TemplateContainer templateContainer) {
        this.templateContainer = templateContainer;
    }

    public com.bravonex.imagelib.resources.filter.FilterGroupInfo getVideoGroupInfo() {
        return videoGroupInfo;
    }

    public void setVideoGroupInfo(com.bravonex.imagelib.resources.filter.FilterGroupInfo groupInfo) {
        this.videoGroupInfo = groupInfo;
    }

    public byte getUp_spaceUnit100() {
        return upSpaceUnit100;
    }

    public byte getDown_spaceUnit100() {
        return downSpaceUnit100;
    }

    public void setMemeSpaceUnit100(byte up, byte down) {
        this.upSpaceUnit100 = up;
        this.downSpaceUnit100 = down;
    }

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

    // Layout and video settings of the edit, as the save reports compare them (LayoutState).
    private int proportion;
    private String layoutPackageIndex = "";
    private float cornerRadius;
    private boolean picBorder;
    private String videoMusicPath;
    private boolean videoGridSequentialPlay;
    private com.bravonex.videolib.transition.TransitionType currentPhotoMVType =
            com.bravonex.videolib.transition.TransitionType.OFF;
    private com.bravonex.imagelib.filter.filterinfo.IFilterInfo videoFilterInfo;
    private boolean videoBGBlur;

    /** The canvas ratio code of the layout. */
    public int getProportion() {
        return proportion;
    }

    public void setProportion(int proportion) {
        this.proportion = proportion;
    }

    private boolean proportionMode;
    private int selectSwitchMode;
    private boolean freeFull;
    private android.util.Size customRatio;

    /** True when the custom ratio shows the photo mirrored as the background. */
    public boolean getProportionMode() {
        return proportionMode;
    }

    public void setProportionMode(boolean proportionMode) {
        this.proportionMode = proportionMode;
    }

    public int getSelectSwitchMode() {
        return selectSwitchMode;
    }

    public void setSelectSwitchMode(int selectSwitchMode) {
        this.selectSwitchMode = selectSwitchMode;
    }

    /** True when the canvas fills the free screen height (ratio type 1). */
    public boolean isFreeFull() {
        return freeFull;
    }

    public void setFreeFull(boolean freeFull) {
        this.freeFull = freeFull;
    }

    /** The sides the user typed for the custom ratio (type 20); null for the listed ratios. */
    public android.util.Size getCustomRatio() {
        return customRatio;
    }

    public void setCustomRatio(android.util.Size customRatio) {
        this.customRatio = customRatio;
    }

    /** The layout (template package) the grid uses; "" for the default layout. */
    public String getLayoutPackageIndex() {
        return layoutPackageIndex;
    }

    public void setLayoutPackageIndex(String layoutPackageIndex) {
        this.layoutPackageIndex = layoutPackageIndex == null ? "" : layoutPackageIndex;
    }

    public float getCorner_radious() {
        return cornerRadius;
    }

    public void setCorner_radious(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /** True when the free layout draws a border around each picture. */
    public boolean isPicBorder() {
        return picBorder;
    }

    public void setPicBorder(boolean picBorder) {
        this.picBorder = picBorder;
    }

    /** Where the video grid's music starts, in milliseconds. */
    private long videoMusicStartTime;
    /** An overlay image drawn over the video grid, with its offset in output pixels. */
    private String videoGridDecorationPath;
    private int videoGridDecorationOffsetX;
    private int videoGridDecorationOffsetY;

    public long getVideoMusicStartTime() {
        return videoMusicStartTime;
    }

    public void setVideoMusicStartTime(long videoMusicStartTime) {
        this.videoMusicStartTime = videoMusicStartTime;
    }

    public String getVideoGridDecorationPath() {
        return videoGridDecorationPath;
    }

    public int getVideoGridDecorationOffsetX() {
        return videoGridDecorationOffsetX;
    }

    public int getVideoGridDecorationOffsetY() {
        return videoGridDecorationOffsetY;
    }

    public void setVideoGridDecoration(String path, int offsetX, int offsetY) {
        this.videoGridDecorationPath = path;
        this.videoGridDecorationOffsetX = offsetX;
        this.videoGridDecorationOffsetY = offsetY;
    }

    /** The music of the video grid, or null for none. */
    public String getVideoMusicPath() {
        return videoMusicPath;
    }

    public void setVideoMusicPath(String videoMusicPath) {
        this.videoMusicPath = videoMusicPath;
    }

    /** True when the video grid plays its clips one after another instead of together. */
    public boolean getVideoGridSequentialPlay() {
        return videoGridSequentialPlay;
    }

    public void setVideoGridSequentialPlay(boolean sequential) {
        this.videoGridSequentialPlay = sequential;
    }

    /** The transition of the photo video (MV); OFF for none. */
    public com.bravonex.videolib.transition.TransitionType getCurrentPhotoMVType() {
        return currentPhotoMVType;
    }

    public void setCurrentPhotoMVType(com.bravonex.videolib.transition.TransitionType type) {
        this.currentPhotoMVType = type == null ? com.bravonex.videolib.transition.TransitionType.OFF : type;
    }

    /** The filter applied to the video, or null for none. */
    public com.bravonex.imagelib.filter.filterinfo.IFilterInfo getVideoFilterInfo() {
        return videoFilterInfo;
    }

    public void setVideoFilterInfo(com.bravonex.imagelib.filter.filterinfo.IFilterInfo info) {
        this.videoFilterInfo = info;
    }

    /** True when the video background is a blur of the clip. */
    public boolean isVideoBGBlur() {
        return videoBGBlur;
    }

    public void setVideoBGBlur(boolean blur) {
        this.videoBGBlur = blur;
    }
}

package com.bravonex.app.release;

/**
 * Process-wide state of the current edit: the picked images and the canvas background.
 */
public class ImageContainer {

    private static volatile ImageContainer instance;

    private ImageItem[] images;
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

    public ImageItem[] getImages() {
        return images;
    }

    public void setImages(ImageItem[] images) {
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
}

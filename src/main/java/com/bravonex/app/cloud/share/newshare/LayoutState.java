/*
 * Snapshots collage layout and background settings, mostly read from the ImageContainer singleton,
 * and turns the difference between two snapshots into an int bit mask. The constructor and reset
 * fill the container-backed fields through loadFrom. update later overwrites the per-render values
 * such as gap, seed, paddings and music. diffFlags and videoDiffFlags are called on the newer
 * snapshot with an older one as argument. Some bits compare the two snapshots; others reflect only
 * the current container, preferences or caller-supplied booleans.
 */
package com.bravonex.app.cloud.share.newshare;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bravonex.app.common.AppState;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageInfo;
import com.bravonex.app.slideshow.settings.SlideshowSettings;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.videolib.transition.TransitionType;

public class LayoutState {
    private int gridMode;
    private boolean noBg;
    private int bgColor;
    private String bgPath;
    private int bgPattern0;
    private int bgPattern1;
    private String layoutPackage;
    private int proportion;
    private int bgType;
    private int frameStyle;
    private int gap;
    private int orderMode;
    private long seed;
    private float outerSpace;
    private float innerSpace;
    private float cornerRadius;
    private float bgShapeIndex;
    private int imagesCount;

    private boolean reverse;
    private int paddingLeft;
    private int paddingRight;
    private boolean picBorder;
    private boolean musicOn;

    /**
     * Field defaults are written first, then loadFrom overwrites every container-backed field.
     * gridMode keeps its default of 2 unless the container reports 1 or 2, and musicOn stays false
     * until update sets it.
     */
    public LayoutState() {
        gridMode = 2;
        noBg = false;
        bgColor = Color.WHITE;
        bgPath = null;
        bgPattern0 = 0;
        bgPattern1 = 0;
        layoutPackage = "DEFAULT_LAYOUT_PKG";
        proportion = 0;
        bgType = 0;
        frameStyle = 0;
        gap = 0;
        orderMode = 0;
        seed = 0;
        outerSpace = 0f;
        innerSpace = 0f;
        cornerRadius = 0f;
        bgShapeIndex = 0f;
        imagesCount = 0;
        reverse = false;
        paddingLeft = 0;
        paddingRight = 0;
        picBorder = false;
        musicOn = false;
        loadFrom(0, 0, 0, 0, false, 0, 0);
    }

    /**
     * Re-reads the container, zeroes the frame style, gap, order mode, seed and paddings, and
     * clears reverse; musicOn is left as it was.
     */
    public void reset() {
        loadFrom(0, 0, 0, 0, false, 0, 0);
    }

    /**
     * Stores the per-render values without re-reading the rest of the container. Only bgColor is
     * refreshed, taken as the container reports it with no check of AppState.currentMode.
     * Proportion, background path and spacing keep the values from the last loadFrom.
     */
    public void update(int frameStyle, int gap, int orderMode, long seed, boolean reverse, int paddingRight, int paddingLeft, boolean musicOn) {
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.gap = gap;
        this.seed = seed;
        this.reverse = reverse;
        this.frameStyle = frameStyle;
        this.musicOn = musicOn;
        this.orderMode = orderMode;
        this.bgColor = ImageContainer.getInstance().getBgColor();
    }

    private void loadFrom(int frameStyle, int gap, int orderMode, long seed, boolean reverse, int paddingRight, int paddingLeft) {
        ImageContainer container = ImageContainer.getInstance();
        int mode = container.getGridMode();
        // Any other grid mode is ignored and the previous value is kept, which is 2 right after
        // construction.
        if (mode == 2 || mode == 1)
            this.gridMode = mode;
        this.paddingRight = paddingRight;
        this.paddingLeft = paddingLeft;
        this.proportion = container.getProportion();
        this.gap = gap;
        this.seed = seed;
        this.reverse = reverse;
        this.frameStyle = frameStyle;
        this.noBg = container.isNoBg();
        // Mode 15 forces a black background whatever colour the container holds.
        if (AppState.currentMode == 15)
            this.bgColor = Color.BLACK;
        else
            this.bgColor = container.getBgColor();
        this.bgPath = container.getBgPath();
        this.bgPattern0 = container.getBgPattenIndex0();
        this.bgPattern1 = container.getBgPattenIndex1();
        this.bgType = container.getBgType();
        this.layoutPackage = container.getLayoutPackageIndex();
        this.outerSpace = container.getOuter_space();
        this.innerSpace = container.getInner_space();
        this.cornerRadius = container.getCorner_radious();
        this.bgShapeIndex = container.getBgShapeIndex();
        this.picBorder = container.isPicBorder();
        this.orderMode = orderMode;
        this.imagesCount = container.getImageCount();
    }

    /**
     * Returns 0 when there is no previous snapshot or gridStyle is 2 or 3; otherwise ORs in one
     * bit per detected change or active feature. Bits such as 0x8 (gap), 0x40 (frame style) and
     * 0x2000 (order mode) compare the two snapshots. Bits 0x2, 0x20, 0x400 and the high bits
     * depend only on current values, container state or the boolean arguments.
     */
    public int diffFlags(int gridStyle, LayoutState previousState, boolean waterMarkChange, boolean removeWaterMark, boolean disablePIP,
                         boolean layoutBottomTextModify, boolean bgBlurChanged, boolean maskChanged, boolean isMv, boolean isMusicNotNull,
                         boolean downloadVisible, boolean coverShow, boolean showDescription, boolean showPaddingInMain) {

        int flag = 0;
        if (previousState == null || gridStyle == 2 || gridStyle == 3)
            return 0;

        // Bit 1 applies only to grid styles 5, 10 and 15. For music-video output it needs
        // layoutBottomTextModify; otherwise it needs the previous snapshot to have grid mode 1.
        if ((isMv && (gridStyle == 5 || gridStyle == 10 || gridStyle == 15) && layoutBottomTextModify) ||
                (!isMv && (gridStyle == 5 || gridStyle == 10 || gridStyle == 15) && previousState.gridMode == 1))
            flag |= 1;

        // Set whenever this snapshot has any horizontal padding or PIP is disabled, regardless of
        // the previous padding.
        if (this.paddingLeft != 0 || this.paddingRight != 0 || disablePIP)
            flag |= 2;

        // Parsed as (style 5 or 10 and bgBlurChanged) or (any other style). For styles 5 and 10,
        // proportion is compared only when the blur changed; for every other style it is always
        // compared.
        if ((gridStyle == 5 || gridStyle == 10) && bgBlurChanged || (gridStyle != 5 && gridStyle != 10))
            if (this.proportion != previousState.proportion)
                flag |= 4;

        if (this.gap != previousState.gap)
            flag |= 8;

        if (this.seed != previousState.seed || waterMarkChange)
            flag |= 0x10;

        if (this.reverse || removeWaterMark)
            flag |= 0x20;

        if (this.frameStyle != previousState.frameStyle) {
            flag |= 0x40;
        }

        // Any background change sets 0x80. When the current path is null, it counts as changed
        // only if the previous path was non-null; otherwise the paths are compared with equals.
        if (this.noBg != previousState.noBg || this.bgColor != previousState.bgColor
                || this.bgPattern0 != previousState.bgPattern0 || this.bgPattern1 != previousState.bgPattern1
                || (this.bgPath == null && this.bgPath != previousState.bgPath)
                || this.bgPath != null && !this.bgPath.equals(previousState.bgPath)) {
            flag |= 0x80;
        }

        // Set when the previous snapshot had a background of type 2; music-video output
        // additionally needs maskChanged.
        if ((isMv && !previousState.noBg && previousState.bgType == 2 && maskChanged) ||
                (!isMv && !previousState.noBg && previousState.bgType == 2)) {
            flag |= 0x100;
        }

        // Read once; when null, every per-image bit (0x400, 0x20000, 0x80000, 0x200000 and the
        // grid-visibility bits) is skipped.
        ImageInfo[] images = ImageContainer.getInstance().getImages();
        if (images != null) {
            for (ImageInfo ii : images) {
                if (!TextUtils.isEmpty(ii.getLabel())) {
                    flag |= 0x400;
                    break;
                }
            }
        }

        if (!layoutPackage.equals(previousState.layoutPackage)) {
            flag |= 0x800;
        }

        // Grid style 1 compares only the picture border. Other styles compare the shape index and
        // the three spacing floats with exact inequality.
        if (gridStyle == 1) {
            if (this.picBorder != previousState.picBorder) {
                flag |= 0x1000;
            }
        } else if (this.bgShapeIndex != previousState.bgShapeIndex
                || this.outerSpace != previousState.outerSpace
                || this.innerSpace != previousState.innerSpace
                || this.cornerRadius != previousState.cornerRadius) {
            flag |= 0x1000;
        }

        if (this.orderMode != previousState.orderMode) {
            flag |= 0x2000;
        }

        if (this.imagesCount != previousState.imagesCount) {
            flag |= 0x4000;
        }

        if (isMusicNotNull) {
            flag |= 0x100000;
        }

        if (images != null) {
            for (ImageInfo ii : images) {
                if (!TextUtils.isEmpty(ii.getTag())) {
                    flag |= 0x20000;
                    break;
                }
            }
        }

        if (ImageContainer.getInstance().isVideoGridMode() && ImageContainer.getInstance().getVideoMusicPath() != null) {
            flag |= 0x40000;
        }

        if (images != null) {
            for (ImageInfo ii : images) {
                if (ii.hasMask() && ii.brushMask.enabled) {
                    flag |= 0x80000;
                    break;
                }
            }
        }

        if (images != null) {
            for (ImageInfo ii : images) {
                // Up and down space are container-wide, so this bit means at least one default
                // image exists while either space is positive.
                if (ii.isDefault && (ImageContainer.getInstance().getDown_space() > 0 || ImageContainer.getInstance().getUp_space() > 0)) {
                    flag |= 0x200000;
                    break;
                }
            }
        }

        if (ImageContainer.getInstance().isVideoGridMode() && ImageContainer.getInstance().getVideoGridSequentialPlay()) {
            flag |= 0x400000;
        }

        // Taken from the previous snapshot's music flag, not this one's.
        if (previousState.musicOn) {
            flag |= 0x800000;
        }

        // No break here: each image sets 0x2000000 if it shows its grid or 0x1000000 if not, so a
        // mix of both sets both bits (0x3000000).
        if (gridStyle == 15 && images != null) {
            for (ImageInfo ii : images) {
                if (ii.showGrid) {
                    flag |= 0x2000000;
                } else {
                    flag |= 0x1000000;
                }
            }
        }

        if (downloadVisible) {
            flag |= 0x4000000;
        }

        if (coverShow) {
            flag |= 0x8000000;
        }

        if (showDescription) {
            flag |= 0x10000000;
        }
        if (showPaddingInMain) {
            flag |= 0x20000000;
        }
        // Example: gridStyle 1, same package and background, only gap and seed changed and no
        // other condition true gives 0x8 | 0x10 = 0x18 (24).
        return flag;
    }

    /**
     * Unlike diffFlags there is no null or style check, so previousState must be non-null. Only
     * the background bit 0x80 compares snapshots; the other bits reflect current music,
     * transition, filter, blur, the show_sign preference and slideshow items.
     */
    public int videoDiffFlags(LayoutState previousState) {
        int flag = 0;
        if (!TextUtils.isEmpty(ImageContainer.getInstance().getVideoMusicPath()))
            flag |= 1;
        if (ImageContainer.getInstance().getCurrentPhotoMVType() != TransitionType.OFF)
            flag |= 4;
        if (ImageContainer.getInstance().getVideoFilterInfo() != null)
            flag |= 0x10;
        if (ImageContainer.getInstance().isVideoBGBlur())
            flag |= 0x20;

        if (this.noBg != previousState.noBg || this.bgColor != previousState.bgColor
                || this.bgPattern0 != previousState.bgPattern0 || this.bgPattern1 != previousState.bgPattern1
                || (this.bgPath == null && this.bgPath != previousState.bgPath)
                || this.bgPath != null && !this.bgPath.equals(previousState.bgPath))
            flag |= 0x80;

        boolean showLogo = PreferenceManager.getDefaultSharedPreferences(TheApplication.getAppContext()).getBoolean("show_sign", false);
        if (showLogo) {
            flag |= 0x200;
        }

        if (SlideshowSettings.getInstance().getItemCount() > 0) {
            flag |= 0x400;
        }

        return flag;
    }

    /**
     * 根据两个选项构造flag
     *
     * @return 数据flag
     */
    public static int buildFlags(boolean handDraw, boolean hasWM) {
        // Example: handDraw and hasWM both true give 0x1 | 0x10 = 0x11 (17).
        int promoFlag = 0;
        if (hasWM)
            promoFlag |= 0x10;
        if (handDraw)
            promoFlag |= 1;
        return promoFlag;
    }
}

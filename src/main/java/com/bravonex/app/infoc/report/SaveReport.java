/*
 * Builds and sends one "bizny_final_save" analytics event per save, filled with counts and codes
 * read from ImageContainer, AppState, CameraState, FilterManager and AppPreferences.
 * reportSaveWithItems and reportVideoSave count sticker items and paid materials, then construct a
 * SaveReport and call reportAsync. The constructor fills the fields in a fixed order, because some
 * codes read fields set a few steps earlier. Static session flags, set elsewhere and by the mark
 * methods, are folded into one feature value by LayoutState.diffFlags. resetSessionState clears
 * those flags, and each reportSaveWithItems clears the pending counters.
 */
package com.bravonex.app.infoc.report;

import android.text.TextUtils;

import com.bravonex.app.cloud.share.newshare.LayoutState;
import com.bravonex.app.common.AppState;
import com.bravonex.app.infoc.gridplus.GridPlusHelper;
import com.bravonex.app.release.BaseItem;
import com.bravonex.app.release.DeviceUtils;
import com.bravonex.app.release.FragmentTextTemplate;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageInfo;
import com.bravonex.app.release.StickerItem;
import com.bravonex.app.release.background.VideoBackgroundRenderer;
import com.bravonex.app.videoedit.VideoEditInfo;
import com.bravonex.app.videogrid.VideoGridUtil;
import com.bravonex.baselib.analytics.event.BaseEvent;
import com.bravonex.baselib.analytics.event.StatsContext;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.config.AppLogger;
import com.bravonex.baselib.resources.ResourceUtils;
import com.bravonex.baselib.settings.AppPreferences;
import com.bravonex.baselib.unsplash.UnsplashConfig;
import com.bravonex.imagelib.camera.CameraState;
import com.bravonex.imagelib.filter.FilterManager;
import com.bravonex.imagelib.filter.filterinfo.IFilterInfo;
import com.bravonex.imagelib.resources.filter.FilterGroupInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * One instance describes one save; its field values are serialized as key=value pairs by toString.
 * Most counts are stored as bytes, so values above 127 wrap to negative numbers.
 */
public class SaveReport extends BaseEvent {
    /**
     * Holds StatsContext.getCurrentSource(), not the portal argument passed to the constructor;
     * that argument is mapped into entryType instead.
     */
    private byte portal;
    private byte keyFeature;
    private byte entryType;
    /**
     * Code from getFormatCode, not the raw export mode.
     */
    private byte format;
    private byte quality;
    private byte watermark;
    /**
     * The value LayoutState.diffFlags returns from the session flags at report time.
     */
    private int feature;
    private byte stickerCount;
    private byte videoCount;
    private byte photoCount;
    /**
     * Seconds: the constructor divides its millisecond argument by 1000.
     */
    private int saveTime;
    private int filterId;
    private String sameId;
    private byte sequence;
    private int timeLength;
    private int backgroundId;
    /**
     * Seconds since the epoch, taken by the report methods just before construction.
     */
    private long timeStamp;
    /**
     * Grows in two steps: getFilterIdCode may add one during construction, then addCount adds the
     * caller's sticker, background and template total. toString sends it cast to a byte.
     */
    private int paidMaterialCount = 0;
    private String layout = "";
    private byte textPathCount = 0;
    private byte ratio;
    /**
     * Stays empty unless reportSaveWithItems receives a non-empty quality string.
     */
    private String videoQuality = "";
    /**
     * Copied from AppState during construction; AppState's value is then cleared, so each curve
     * value is reported only once.
     */
    private byte curve = 0;
    private byte textIdCount;
    private byte unsplashCount;


    /**
     * The four flags below are passed straight into diffFlags and stay set until
     * resetSessionState.
     */
    public static boolean sessionFlagA;
    public static boolean sessionFlagB;
    public static boolean sessionFlagC;
    public static boolean sessionFlagD;

    /**
     * Nonzero in either of these two bytes becomes one true argument to diffFlags.
     */
    public static byte hasVideoBackground;
    public static byte hasPatternBackground;
    public static boolean isGridMode;

    public static boolean sessionFlagH;
    /**
     * Reset to zero after every reportSaveWithItems call.
     */
    public static int pendingCount;
    /**
     * Only tested as greater than zero when passed to diffFlags; reset after each
     * reportSaveWithItems.
     */
    public static int pendingFilterFlag;
    public static boolean pendingFlagK;

    /**
     * Value 2 switches getPortalType to a different entry type for portals 7 and 10, and switches
     * getFilterIdCode to the camera's video filter instead of its photo filter.
     */
    private static int editMode = 1;
    /**
     * Created on first use by reportSaveWithItems or resetSessionState, and reused across saves.
     */
    private static LayoutState newShareState;

    /**
     * Set only by markFreeEdit and markEdited, and cleared only by resetSessionState.
     */
    private static boolean isFreeEditReported = false;
    private static boolean isOtherEditReported = false;
    private static boolean isExtraReported = false;

    /**
     * Only created or reset here, inside resetSessionState.
     */
    private static LayoutState newShareStateBackup;

    @Override
    public String getEventName() {
        return "bizny_final_save";
    }

    /**
     * Adds to whatever getFilterIdCode already counted during construction.
     */
    private void addCount(int count) {
        paidMaterialCount += count;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    // Reuses the same id for saves made within five minutes of each other
    private String obtainSameId() {

        // The stored time is written only when a new id is made, so the five-minute window runs
        // from the first save of a chain. Example: save at 0 min creates an id, save at 4 min
        // reuses it, save at 6 min is 6 minutes after 0 and gets a new id.
        AppPreferences mAppPref = AppPreferences.getInstance();
        long gridFinalSaveLastTime = mAppPref.getGridFinalSaveLastTime();

        String sameID = "";
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - gridFinalSaveLastTime > 5 * 60 * 1000L) {
            sameID = UUID.randomUUID().toString();
            mAppPref.setGridFinalSaveLastTime(currentTimeMillis);
            mAppPref.setGridFinalSaveSameId(sameID);
        } else {
            sameID = mAppPref.getGridFinalSaveSameId();
            // Inside the window but with no stored id, a fresh UUID is stored without moving the
            // stored time.
            if (TextUtils.isEmpty(sameID)) {
                sameID = UUID.randomUUID().toString();
                mAppPref.setGridFinalSaveSameId(sameID);
            }

        }

        return sameID;
    }

    /**
     * Convenience entry that passes zero Unsplash images, zero video length, an empty layout and a
     * null video quality.
     */
    public static void reportSave(int portal, int format, LayoutState template,
                                  List<BaseItem> items, byte textPathCount, byte watermarkSegmentId) {
        reportSaveWithItems(portal, format, template, items, 0, 0, "", textPathCount, null, watermarkSegmentId);
    }

    /**
     * totalVideoLength is passed as the constructor's saveTime argument, which stores it divided
     * by 1000. After reporting, the pending counters are cleared whichever branch ran.
     */
    public static void reportSaveWithItems(int portal, int format, LayoutState template,
                                           List<BaseItem> items, int unsplashNum, long totalVideoLength, String layout, byte textPathCount, String videoQuality, byte watermarkSegmentId) {
        int stickerIdOther = 999;
        int paidMatNb = 0;

        List<BaseItem> resultStickers = items;

        Set<Integer> normalStickerIds = new HashSet<Integer>();

        if (resultStickers != null) {
            for (BaseItem resultSticker : resultStickers) {
                // Every non-null entry must be a StickerItem, or this cast throws
                // ClassCastException.
                StickerItem sticker = (StickerItem)resultSticker;
                if (sticker == null) {
                    continue;
                }
                // All custom stickers share the single id 999, so any number of them adds one
                // entry to the set.
                if (sticker.isCustom) {
                    // deal with other stickers
                    normalStickerIds.add(stickerIdOther);

                } else {
                    // normal stickers/text
                    if (!TextUtils.isEmpty(sticker.stickerId) && TextUtils.isDigitsOnly(sticker.stickerId)) {
                        normalStickerIds.add(Integer.valueOf(sticker.stickerId));
                    }
                }
                // Paid items are counted for every entry, whether or not its id went into the set.
                if (sticker.resourceInfo != null && ResourceUtils.isPaidResource(sticker.resourceInfo)) {
                    paidMatNb++;
                }
            }

        }
        // A paid background and a paid template each add exactly one to the paid total.
        if (ImageContainer.getInstance().isPaidBackground()) {
            paidMatNb++;
        }

        if (ImageContainer.getInstance().getTemplateContainer() != null
                && ImageContainer.getInstance().getTemplateContainer().isPaid) {
            paidMatNb++; // template
        }

        long startTime = System.currentTimeMillis()/1000;

        // Lazily created so a report made before resetSessionState still has a state to diff
        // against.
        if (newShareState == null) {
            newShareState = new LayoutState();
        }

        // The video and pattern background bytes are merged into one boolean, and
        // pendingFilterFlag becomes true only when positive.
        int feature = newShareState.diffFlags(portal, template, sessionFlagA, sessionFlagB, hasVideoBackground != 0 || hasPatternBackground != 0,
                isFreeEditReported, isOtherEditReported, isExtraReported, false, sessionFlagC, sessionFlagD, sessionFlagH,
                pendingFilterFlag > 0, pendingFlagK);

        // The id set only decides between reporting 0 and the full list size. Example: three
        // items, one custom and two with non-numeric ids, give the set {999}, so sticker_nb is 3;
        // three non-custom items with non-numeric ids give an empty set, so sticker_nb is 0.
        if (normalStickerIds.size() == 0) {
            SaveReport saveReportEvent = new SaveReport(portal, format, feature, 0, unsplashNum,
                    startTime, totalVideoLength, textPathCount, watermarkSegmentId);
            saveReportEvent.addCount(paidMatNb);
            // Layout is attached only for portals 0 and 5; other portals send the default empty
            // string.
            if (portal == 0 || portal == 5) {
                saveReportEvent.setLayout(layout);
            }

            if (!TextUtils.isEmpty(videoQuality)) {
                saveReportEvent.videoQuality = videoQuality;
            }

            saveReportEvent.reportAsync();
        } else {
            int items_nb = 0;
            if (items != null) {
                // The size counts every list entry, including null entries skipped in the loop
                // above.
                items_nb = items.size();
            }
            SaveReport saveReportEvent = new SaveReport(portal, format, feature, items_nb, unsplashNum,
                    startTime, totalVideoLength, textPathCount, watermarkSegmentId);
            saveReportEvent.addCount(paidMatNb);
            if (portal == 0 || portal == 5) {
                saveReportEvent.setLayout(layout);
            }

            if (!TextUtils.isEmpty(videoQuality)) {
                saveReportEvent.videoQuality = videoQuality;
            }

            saveReportEvent.reportAsync();
        }

        // Cleared after each report, so these counters cover only what happened since the previous
        // save.
        pendingCount = 0;
        pendingFilterFlag = 0;
        pendingFlagK = false;

    }

    /**
     * The order of steps matters. getQualityCode reads entryType, getSequenceCode reads
     * videoCount, and getFilterIdCode adds to paidMaterialCount, so those fields must be set
     * first.
     */
    public SaveReport(int portal, int format, int editFeature, int stickerCount, int galleryClass,
                      long timeStamp, long saveTime, byte textPathCount, byte watermarkSegmentId) {
        boolean isVideo = (format == 10);
        // The portal argument is not stored here; it is mapped by getPortalType on the next lines.
        this.portal = StatsContext.getCurrentSource();
        this.keyFeature = StatsContext.getCurrentFunction();
        this.entryType = getPortalType(portal);
        this.format = getFormatCode(format);
        // Must follow getPortalType, because getQualityCode branches on this.entryType.
        this.quality = getQualityCode(isVideo);
        this.watermark = watermarkSegmentId;
        this.feature = editFeature;
        // Narrowing cast: 200 stickers would be stored as -56.
        this.stickerCount = (byte) stickerCount;
        this.timeStamp = timeStamp;
        // Milliseconds to whole seconds, truncating; 2500 becomes 2.
        this.saveTime = (int)(saveTime / 1000);
        this.photoCount = 0;
        this.videoCount = 0;
        this.timeLength = 0;

        // Background id is reported only for the source types listed in hasSpecialSource, and is 0
        // for all others.
        this.backgroundId = hasSpecialSource()? ImageContainer.getInstance().getBackgroundId(): 0;

        // Besides returning the id, this may increment paidMaterialCount when the chosen filter
        // group is paid.
        this.filterId = getFilterIdCode(AppState.sourceType);

        ImageInfo[] infos = ImageContainer.getInstance().getImages();
        if (infos != null && infos.length > 0) {
            for (ImageInfo info : infos) {
                // Images with a mask count as videos, all others as photos; together the two
                // counts cover every image.
                if (info.hasMask()) {
                    videoCount++;
                } else {
                    photoCount++;
                }
            }
        }
        // Must run after the image loop, because the sequence code depends on videoCount.
        this.sequence = getSequenceCode();
        // Sequential play reports the total length of all clips; otherwise the longest clip.
        if(ImageContainer.getInstance().getVideoGridSequentialPlay()){
            this.timeLength = VideoGridUtil.getTotalSeconds();
        }else{
            this.timeLength = VideoGridUtil.getMaxClipSeconds();
        }
        // Reads and may write AppPreferences, so constructing an event affects the id chain even
        // if it is never sent.
        sameId = obtainSameId();
        this.curve = AppState.getCurve();
        // Clears the shared curve value right after reading it, so the next save reports 0 unless
        // it is set again.
        AppState.setCurve((byte)0);

        this.textPathCount = textPathCount;

        ratio = (byte) getRatioCode();

        unsplashCount = getUnsplashCount();

        textIdCount = (byte) FragmentTextTemplate.Companion.getUsedTextIds().size();
    }

    @Override
    public String toString() {
        // Field order and key names form the serialized event; paidMaterialCount is narrowed to a
        // byte here, while the other byte fields already are.
        return "portal=" + portal +
                "&keyfeature=" + keyFeature +
                "&format=" + format +
                "&quality=" + quality +
                "&watermark=" + watermark +
                "&sequence=" + sequence +
                "&feature=" + feature +
                "&sticker_nb=" + stickerCount +

                "&time_stamp=" + timeStamp +
                "&video_nb=" + videoCount +
                "&photo_nb=" + photoCount +
                "&timelength=" + timeLength +
                "&savetime=" + saveTime +
                "&filter_id=" + filterId +
                "&text_path_count=" + textPathCount +
                "&background_id=" + backgroundId +
                "&sameid=" + sameId +
                "&num_paid_mat=" + (byte)paidMaterialCount +
                "&layout=" + layout +
                "&curve=" + curve +
                "&video_quality=" + videoQuality +
                "&ratio=" + ratio +
                "&unsplash_nb=" + unsplashCount +
                "&text_id_count=" + textIdCount
                ;
    }

    /**
     * Maps the caller's portal number to an entry type code; any portal not listed returns 0.
     * Example: portal 7 gives 3, or 4 when editMode is 2; portal 5 gives 21 in batch mode,
     * otherwise 2.
     */
    private static byte getPortalType(int portal) {
        byte entryType = 0;
        switch (portal) {
            case 0:
                if (ImageContainer.getInstance().isChooseVideoOnSingleEdit()) {
                    entryType = 2;
                } else {
                    entryType = 1;
                }
                break;

            case 1:
                entryType = 7;
                break;

            case 2:
            case 3:
                entryType = 9;
                break;

            case 4:
                entryType = 8;
                break;

            case 5:
                if (ImageContainer.getInstance().isBatchProcessingMode()) {
                    entryType = 21;
                } else {
                    entryType = 2;
                }
                break;

            case 6:
                entryType = 6;
                break;

            case 7:
            case 10:
                entryType = 3;
                if (SaveReport.editMode == 2) {
                    entryType = 4;
                }
                break;

            case 14:
                entryType = 11;
                break;

            case 15:
                entryType = 12;
                break;

            case 16:
                entryType = 14;
                break;

            case 18:
                entryType = 17;
                break;

        }
        return entryType;
    }

    /**
     * Chooses a quality code from entryType and isVideo. Entry type 6 uses the video quality
     * preference, photos map the saved resolution, and other videos use 11 or the video grid
     * resolution. Example: a photo saved at 1080 gives 3.
     */
    private byte getQualityCode(boolean isVideo) {
        int quality = 0;

        if (entryType == 6) {
            // A preference value not in the four names leaves quality at 0.
            String modePref = DeviceUtils.getSaveVideoQuality(TheApplication.getAppContext());
            if ("smart".equalsIgnoreCase(modePref)) {
                quality = 11;
            } else if ("high".equalsIgnoreCase(modePref)) {
                quality = 12;
            } else if ("medium".equalsIgnoreCase(modePref)) {
                quality = 13;
            } else if ("low".equalsIgnoreCase(modePref)) {
                quality = 14;
            }
        } else if (!isVideo) {
            // A resolution not in this list leaves the code at 0.
            int imageOutSaveY = DeviceUtils.getSaveResolution(TheApplication.getAppContext());
            int qualityCode = 0;
            if (imageOutSaveY == 480) {
                qualityCode = 7;
            } else if (imageOutSaveY == 720) {
                qualityCode = 1;
            } else if (imageOutSaveY == 1024) {
                qualityCode = 2;
            } else if (imageOutSaveY == 1080) {
                qualityCode = 3;
            } else if (imageOutSaveY == 1660) {
                qualityCode = 4;
            } else if (imageOutSaveY == 1920) {
                qualityCode = 5;
            } else if (imageOutSaveY == 2048) {
                qualityCode = 6;
            } else if (imageOutSaveY == 2560) {
                qualityCode = 8;
            }
            if (this.entryType == 5) {
                quality = 1;
            } else {
                quality = qualityCode;
            }

        } else if (entryType != 1 && entryType != 2) {
            quality = 11;
        } else {
            // Only 720 and 1080 are mapped; any other grid resolution reports 0.
            int exportRes = AppPreferences.getInstance().getSaveResolutionVideoGrid();
            if (exportRes == 720) {
                quality = 21;
            } else if (exportRes == 1080) {
                quality = 22;
            }
        }

        return (byte)quality;
    }

    /**
     * Source types whose save reports the container's background id; all others report 0.
     */
    private boolean hasSpecialSource() {
        return AppState.sourceType == 5 ||
                AppState.sourceType == 0 ||
                AppState.sourceType == 1 ||
                AppState.sourceType == 20 ||
                AppState.sourceType == 9 || AppState.sourceType == 10 ||
                AppState.sourceType == 4 ||
                AppState.sourceType == 6 ||
                AppState.sourceType == 14;
    }

    /**
     * 99 means not a video grid, or a video grid with no masked images. One video gives 1; several
     * give 2 when played one after another and 1 otherwise.
     */
    private byte getSequenceCode() {
        byte sequence = (byte) 99;
        if(ImageContainer.getInstance().isVideoGridMode()){
            if(videoCount == 1){
                sequence = (byte) 1;
            }else if(videoCount > 1){
                if(ImageContainer.getInstance().getVideoGridSequentialPlay()){
                    sequence = (byte) 2;
                }else{
                    sequence = (byte) 1;
                }
            }

        }
        return sequence;
    }

    /**
     * Clears the per-session flags and both layout states, reusing existing LayoutState objects
     * through reset. pendingCount, pendingFilterFlag, isGridMode and editMode are left unchanged.
     */
    public static void resetSessionState() {
        sessionFlagA = false;
        sessionFlagB = false;
        sessionFlagC = false;
        sessionFlagD = false;
        sessionFlagH = false;
        hasPatternBackground = 0;
        hasVideoBackground = 0;
        isFreeEditReported = false;
        isOtherEditReported = false;
        isExtraReported = false;
        pendingFlagK = false;
        if (newShareState == null) {
            newShareState = new LayoutState();
        } else {
            newShareState.reset();
        }

        if (newShareStateBackup == null) {
            newShareStateBackup = new LayoutState();
        } else {
            newShareStateBackup.reset();
        }
    }

    /**
     * Only portals 5 and 10 set the flag; the flag stays true until resetSessionState.
     */
    public static void markFreeEdit(int portal) {
        if (portal == 5 || portal == 10) {
            isFreeEditReported = true;
        }
    }

    /**
     * Same portal rule as markFreeEdit, but sets the other-edit flag.
     */
    public static void markEdited(int portal) {
        if (portal == 5 || portal == 10) {
            isOtherEditReported = true;
        }
    }

    public static void markExtraReported() {
        isExtraReported = true;
    }

    public static boolean isFreeEditReported() {
        return isFreeEditReported;
    }

    public static boolean isOtherEditReported() {
        return isOtherEditReported;
    }

    public static boolean isExtraReported() {
        return isExtraReported;
    }

    /**
     * Maps the export mode to a format code: 10 gives 1, 2 gives 2, 3 gives 4, and anything else
     * gives 3. The constructor separately treats mode 10 as video.
     */
    private static byte getFormatCode(int exportMode) {
        byte formatCode = (byte)3;
        switch (exportMode) {
            case 10:
                formatCode = (byte)1;
                break;
            case 2:
                formatCode = (byte)2;
                break;
            case 3:
                formatCode = (byte)4;
                break;
        }

        return formatCode;
    }

    /**
     * Returns the id of the filter that applies to the current source type, treating a filter of
     * type 0 as no filter, so that case reports 0. At most one filter group is checked for
     * payment, the last one chosen, and a paid group increments paidMaterialCount as a side
     * effect.
     */
    public int getFilterIdCode(int appStateType) {
        int filterId = 0;
        FilterGroupInfo groupInfo = null; //for paid material
        switch (appStateType) {
            case 0:
            case 1:
            case 20: {
                // Sources 0, 1 and 20 read the group currently selected in FilterManager.
                FilterGroupInfo filterGroupInfo = FilterManager.Companion.getSelectedGroupInfo();
                if (filterGroupInfo != null && filterGroupInfo.getSelFilterInfo() != null) {
                    if (filterGroupInfo.getSelFilterInfo().getType() != 0) {
                        filterId = filterGroupInfo.getSelFilterInfo().getFilterId();
                        groupInfo = filterGroupInfo;
                    }
                }
                break;
            }

            // Source 6 reports the container's video filter, and only when both its group and its
            // info are present.
            case 6: {
                FilterGroupInfo videoGroupInfo = ImageContainer.getInstance().getVideoGroupInfo();
                IFilterInfo videoFilter = ImageContainer.getInstance().getVideoFilterInfo();
                if (videoGroupInfo != null && videoFilter != null && videoFilter.getType() != 0) {
                    filterId = videoFilter.getFilterId();
                    groupInfo = videoGroupInfo;
                }
                break;
            }
            // Source 7 uses the camera's video filter when editMode is 2, otherwise its photo
            // filter.
            case 7: {
                if (editMode == 2) {
                    if (CameraState.videoFilterGroup != null && CameraState.videoFilterInfo != null) {
                        if (CameraState.videoFilterInfo.getType() != 0) {
                            filterId = CameraState.videoFilterInfo.getFilterId();
                            groupInfo = CameraState.videoFilterGroup;
                        }
                    }
                } else {
                    if (CameraState.photoFilterGroup != null && CameraState.photoFilterInfo != null) {
                        if (CameraState.photoFilterInfo.getType() != 0) {
                            filterId = CameraState.photoFilterInfo.getFilterId();
                            groupInfo = CameraState.photoFilterGroup;
                        }
                    }
                }
                break;
            }
            case 10: {
                ImageInfo[] images = ImageContainer.getInstance().getImages();
                int groupType = 0;
                int imageFilterId = 0;
                if (images != null && images.length > 0) {
                    // The scan stops at the first filtered image whose group type is nonzero; if
                    // none has one, the last filtered image wins. Example: image A has id 12 and
                    // group type 0, image B has no filter, image C has id 40 and group type 3; the
                    // scan stops at C and returns 40.
                    for (int i = 0; i < images.length; i++) {
                        if (images[i].filterGroup != null && images[i].filterGroup.getSelFilterInfo() != null) {
                            if (images[i].filterGroup.getSelFilterInfo().getType() != 0) {
                                groupType = GridPlusHelper.getFilterGroupType(images[i].filterGroup.id);
                                imageFilterId = images[i].filterGroup.getSelFilterInfo().getFilterId();
                                groupInfo = images[i].filterGroup;
                            }
                            if (groupType != 0) {
                                break;
                            }
                        }
                    }
                }
                filterId = imageFilterId;

                // When no image gave a nonzero group type, a camera filter overrides the image
                // result if one is set. If none is set, the image's id and group are kept.
                if (groupType == 0) {
                    // fall back to the camera's filter
                    if (editMode == 2) {
                        if (CameraState.videoFilterGroup != null && CameraState.videoFilterInfo != null) {
                            if (CameraState.videoFilterInfo.getType() != 0) {
                                filterId = CameraState.videoFilterInfo.getFilterId();
                                groupInfo = CameraState.videoFilterGroup;
                            }
                        }
                    } else {
                        if (CameraState.photoFilterGroup != null && CameraState.photoFilterInfo != null) {
                            if (CameraState.photoFilterInfo.getType() != 0) {
                                filterId = CameraState.photoFilterInfo.getFilterId();
                                groupInfo = CameraState.photoFilterGroup;
                            }
                        }
                    }
                }
                break;
            }
            default: {
                ImageInfo[] images = ImageContainer.getInstance().getImages();
                // Source 4 with more than one image uses the FilterManager selection; every other
                // case scans the images the same way as source 10, but without the camera
                // fallback.
                if (appStateType != 4 || images == null || images.length <= 1) {
                    if (images != null && images.length > 0) {
                        int groupType = 0;
                        int imageFilterId = 0;
                        for (int i = 0; i < images.length; i++) {
                            if (images[i].filterGroup != null && images[i].filterGroup.getSelFilterInfo() != null) {
                                if (images[i].filterGroup.getSelFilterInfo().getType() != 0) {
                                    groupType = GridPlusHelper.getFilterGroupType(images[i].filterGroup.id);
                                    imageFilterId = images[i].filterGroup.getSelFilterInfo().getFilterId();
                                    groupInfo = images[i].filterGroup;
                                }
                                if (groupType != 0) {
                                    break;
                                }
                            }
                        }
                        filterId = imageFilterId;
                    }
                } else {
                    FilterGroupInfo filterGroupInfo = FilterManager.Companion.getSelectedGroupInfo();
                    if (filterGroupInfo != null && filterGroupInfo.getSelFilterInfo() != null) {
                        if (filterGroupInfo.getSelFilterInfo().getType() != 0) {
                            filterId = filterGroupInfo.getSelFilterInfo().getFilterId();
                            groupInfo = filterGroupInfo;
                        }
                    }
                }
                break;
            }
        }

        // Adds at most one to the paid count, for whichever group was chosen last above.
        if (groupInfo != null && ResourceUtils.isPaidResource(groupInfo)) {
            paidMaterialCount++;
        }

        return filterId;
    }

    /**
     * Video-editor save path: counts stickers and paid materials the same way as
     * reportSaveWithItems, then sends through submitVideoReport. Unlike that method, it does not
     * clear the pending counters.
     */
    public static void reportVideoSave(int feature, List<BaseItem> items,
                                       VideoEditInfo videoEditInfo, long duration, long saveTime, byte textPathCount) {

        int videoBg = getVideoBackgroundType(videoEditInfo);
        int videoFilter = getVideoFilterValue(videoEditInfo);
        long startTime = System.currentTimeMillis()/1000;


        int stickerIdOther = 999;
        int paidMatNb = 0;

        List<BaseItem> resultStickers = items;
        Set<Integer> normalStickerIds = new HashSet<Integer>();
        if (resultStickers != null) {
            for (BaseItem resultSticker : resultStickers) {
                StickerItem sticker = (StickerItem)resultSticker;
                if (sticker == null) {
                    continue;
                }
                if (sticker.isCustom) {
                    // deal with other stickers
                    normalStickerIds.add(stickerIdOther);

                } else {
                    // normal stickers/text
                    if (!TextUtils.isEmpty(sticker.stickerId) && TextUtils.isDigitsOnly(sticker.stickerId)) {
                        normalStickerIds.add(Integer.valueOf(sticker.stickerId));
                    }
                }

                if (sticker.resourceInfo != null && ResourceUtils.isPaidResource(sticker.resourceInfo)) {
                    paidMatNb++;
                }
            }

        }
        if (ImageContainer.getInstance().isPaidBackground()) {
            paidMatNb++;
        }

        if (ImageContainer.getInstance().getTemplateContainer() != null
                && ImageContainer.getInstance().getTemplateContainer().isPaid) {
            paidMatNb++; // template
        }

        // As in reportSaveWithItems, the id set only decides whether sticker_nb is 0 or the full
        // item count.
        if (normalStickerIds.size() == 0) {
            submitVideoReport(feature, 0, videoBg, videoFilter, duration, startTime, saveTime, paidMatNb, textPathCount);
        } else {

            int items_nb = 0;
            if (items != null) {
                items_nb = items.size();
            }
            submitVideoReport(feature, items_nb, videoBg, videoFilter, duration, startTime, saveTime, paidMatNb, textPathCount);
        }
    }



    /**
     * Reports the filter id without the type-0 check used by getFilterIdCode; a missing edit info
     * or filter gives 0.
     */
    private static int getVideoFilterValue(VideoEditInfo videoEditInfo) {
        int videoFilter = 0;
        if (videoEditInfo != null && videoEditInfo.filterInfo != null) {
            videoFilter = videoEditInfo.filterInfo.getFilterId();
        }

        return videoFilter;
    }

    /**
     * Maps the video background type to a code: blur 4, color 3, file image 2. A pattern gives 5
     * or 6 by audio mode, and 0 for any other audio mode; unknown types and a null edit info give
     * 0.
     */
    private static int getVideoBackgroundType(VideoEditInfo videoEditInfo) {
        int videoBg = 0;
        if (videoEditInfo != null) {
            if (videoEditInfo.backgroundType == VideoBackgroundRenderer.BackgroundType.VIDEO_BACKGROUND_TYPE_BLUR_CONTENT.getId()) {
                videoBg = 4;
            } else if (videoEditInfo.backgroundType == VideoBackgroundRenderer.BackgroundType.VIDEO_BACKGROUND_TYPE_COLOR.getId()) {
                videoBg = 3;
            } else if (videoEditInfo.backgroundType == VideoBackgroundRenderer.BackgroundType.VIDEO_BACKGROUND_TYPE_PATTERN.getId()) {
                if (videoEditInfo.audioMode == 2) {
                    videoBg = 5;
                } else if (videoEditInfo.audioMode == 3) {
                    videoBg = 6;
                }
            } else if (videoEditInfo.backgroundType == VideoBackgroundRenderer.BackgroundType.VIDEO_BACKGROUND_TYPE_FILE_IMAGE.getId()) {
                videoBg = 2;
            }
        }
        return videoBg;
    }

    /**
     * Runs the full constructor with portal 5 and format 10, then overwrites most computed fields
     * with fixed video values. The constructor's side effects still happen: the id chain update,
     * the curve reset, and any paid filter counted by getFilterIdCode.
     */
    private static void submitVideoReport(int feature, int items_nb, int videoBg, int videoFilter, long duration,
                                          long startTime, long saveTime, int paidMatNb, byte textPathCount) {
        SaveReport saveReportEvent = new SaveReport(5, 10, feature, items_nb, 0,
                startTime, saveTime, textPathCount, (byte) 0);

        saveReportEvent.entryType = 2;
        saveReportEvent.quality = 21;
        saveReportEvent.watermark = 1;
        saveReportEvent.sequence = 99;
        saveReportEvent.photoCount = 0;
        saveReportEvent.videoCount = 1;
        // Duration in milliseconds becomes whole seconds; 90500 becomes 90.
        saveReportEvent.timeLength = (int)(duration / 1000);
        saveReportEvent.backgroundId = videoBg;
        saveReportEvent.filterId = videoFilter;
        saveReportEvent.feature = feature;

        saveReportEvent.addCount(paidMatNb);
        saveReportEvent.reportAsync();
    }

    /**
     * Sources 1 and 20 report 17 for proportion 0, and otherwise the proportion code. Other
     * sources report a proportion code only when the source is not 7, the source uses a free
     * ratio, and the source is not 10 with proportion 0. Example: source 10 with proportion 0
     * gives 0; source 5 with proportion 0 gives 1.
     */
    private int getRatioCode() {
        int ratio;
        if(AppState.sourceType == 1
                || AppState.sourceType == 20){
            if(ImageContainer.getInstance().getProportion() == 0){
                ratio = 17;
            }else{
                ratio = getProportionCode();
            }
        }else if (AppState.sourceType != 7
                && (AppState.sourceType != 10 || ImageContainer.getInstance().getProportion() != 0)
                && usesFreeRatio()) {
            ratio = getProportionCode();
        } else {
            ratio = 0;
        }

        return ratio;
    }

    /**
     * Source types whose ratio can come from the container's proportion; getRatioCode already
     * excludes 7 before reaching here.
     */
    private static boolean usesFreeRatio() {
        return AppState.sourceType == 0 ||
                AppState.sourceType == 5 ||
                AppState.sourceType == 7 ||
                AppState.sourceType == 10;
    }

    /**
     * Translates the container's proportion into a report code. -2 is handled like 2 and 0 like 3
     * before the switch, so -2 gives 20 and 0 gives 1. Proportion 5 keeps the starting value 3,
     * and any value not listed gives 0.
     */
    private int getProportionCode() {
        int proportion = ImageContainer.getInstance().getProportion();
        int proportionCode = 3;
        if (proportion == -2) {
            proportion = 2;
        } else if (proportion == 0) {
            proportion = 3;
        }

        switch (proportion) {
            case 1: {
                proportionCode = 17;
                break;
            }

            case 2: {
                proportionCode = 20;
                break;
            }

            case 3: {
                proportionCode = 1;
                break;
            }

            case 4: {
                proportionCode = 2;
                break;
            }

            case 5: {
                break;
            }

            case 6: {
                proportionCode = 4;
                break;
            }

            case 7: {
                proportionCode = 10;
                break;
            }

            case 8: {
                proportionCode = 11;
                break;
            }

            case 9: {
                proportionCode = 18;
                break;
            }

            case 10: {
                proportionCode = 15;
                break;
            }

            case 11: {
                proportionCode = 5;
                break;
            }

            case 12: {
                proportionCode = 12;
                break;
            }

            case 13: {
                proportionCode = 9;
                break;
            }

            case 14: {
                proportionCode = 7;
                break;
            }

            case 15: {
                proportionCode = 14;
                break;
            }

            case 16: {
                proportionCode = 6;
                break;
            }

            case 17: {
                proportionCode = 13;
                break;
            }

            case 18: {
                proportionCode = 19;
                break;
            }

            case 19: {
                proportionCode = 8;
                break;
            }

            case 20: {
                proportionCode = 16;
                break;
            }

            default: {
                proportionCode = 0;
                break;
            }

        }
        return proportionCode;
    }

    /**
     * Counts images whose id contains the Unsplash download directory path; null entries are
     * skipped. Any exception is logged, and the count reached so far is returned.
     */
    private byte getUnsplashCount() {
        byte unsplashCount = 0;
        try {
            ImageInfo[] items = ImageContainer.getInstance().getImages();
            if (items == null) {
                return unsplashCount;
            }
            if (items.length <= 0) {
                return unsplashCount;
            }
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null && items[i].id.contains(UnsplashConfig.Companion.getDownloadDirectory())){
                    unsplashCount++;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }


        return unsplashCount;
    }

}

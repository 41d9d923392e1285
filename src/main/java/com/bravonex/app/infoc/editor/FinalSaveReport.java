/*
 * Builds and sends the vido_final_save analytics event when a finished result is saved or shared.
 * reportShare and reportShareDetailed tally paid stickers, backgrounds and templates and turn the
 * static flags into a feature value through a LayoutState. They then construct one report and hand
 * it to reportAsync. The constructor reads editor state from ImageContainer, AppState, StatsState
 * and preferences at that moment, so it must run while the saved project is still loaded. The
 * cloud flags set by markSaved, markEdited and markPremium persist across reports until resetState
 * clears them.
 */
package com.bravonex.app.infoc.editor;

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
import com.bravonex.app.videogrid.VideoGridUtil;
import com.bravonex.baselib.analytics.vido.BaseStats;
import com.bravonex.baselib.analytics.vido.StatsState;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.resources.ResourceUtils;
import com.bravonex.baselib.settings.AppPreferences;
import com.bravonex.imagelib.camera.CameraState;
import com.bravonex.imagelib.filter.FilterManager;
import com.bravonex.imagelib.filter.filterinfo.IFilterInfo;
import com.bravonex.imagelib.resources.filter.FilterGroupInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * vido_final_save 最终保存上报
 */

public class FinalSaveReport extends BaseStats {



    /**
     * Public static flags read on each share: flagA, flagB, flagC, isExportPending, flagH and
     * flagK are passed to diffFlags, and resetState clears all of them.
     */
    public static boolean flagA;
    public static boolean flagB;
    public static boolean flagC;
    public static boolean isExportPending;
    /**
     * The field starts at 0 before the constructor body runs, so the one that countFilters adds
     * for a paid filter is kept. addCount later adds the sticker, background and template tally on
     * top.
     */
    private int paidCount = 0;
    /**
     * These are only tested for being non-zero: diffFlags gets true when either shareModeA or
     * shareModeB is not 0.
     */
    public static byte shareModeA;
    public static byte shareModeB;
    private byte photoNb;
    private byte videoNb;
    public static boolean flagG;
    public static boolean flagH;
    /**
     * countJ reaches diffFlags only as countJ > 0; both counts are set back to 0 after every
     * report sent through reportShareDetailed.
     */
    public static int countI;
    public static int countJ;
    public static boolean flagK;
    /**
     * Selects the video branch in mapMenuType and countFilters when it is 2 and the photo branch
     * for any other value; it starts at 1.
     */
    private static int editMode = 1;

    private byte portal;
    private byte keyFeature;
    private byte menu;
    private byte format;
    private byte quality;
    private byte watermark;
    private int feature;
    private byte stickerNb;
    private long timeStamp;
    /**
     * Whole seconds: the constructor divides its long argument by 1000 with integer truncation, so
     * 2500 becomes 2.
     */
    private int saveTime;
    private int timeLength;
    private int filterId;
    private byte textPathCount = 0;
    //背景素材ID
    private int backgroundId;
    /**
     * Shared by every final save made within five minutes of the save that started the group; see
     * createSameId.
     */
    private String sameId;
    private String layout = "";
    private byte curve = 0;
    private byte ratio;
    private byte textIdCount;
    private byte videoQuality720p;
    private byte videoQuality1080p;
    private byte videoQuality4k;
    private byte videoQuality8k;
    private byte sequence;
    private String sameIdSource = "";
    /**
     * Created on first use and kept across shares. Its diffFlags turns the menu, layout and flags
     * into the feature value, and resetState resets it in place.
     */
    private static LayoutState shareCloudState;
    private static boolean cloudSavedFlag;
    private static boolean cloudSharedFlag;
    private static boolean cloudPaidFlag;
    private static LayoutState shareCloudStateB;

    public FinalSaveReport(int menu, int mediaType, int feature, int stickerNb, int savetime, long timeStamp, long saveTime, byte textPathCount, byte watermark) {

        // mediaType 10 marks a video save; mapFormat turns the same value into format 1.
        boolean isVideo = mediaType == 10;

        this.portal = StatsState.getCurrentFeature();
        this.keyFeature = StatsState.getCurrentMode();
        // menu must be mapped before resolveQuality runs, because resolveQuality reads this mapped
        // field, not the raw argument.
        this.menu = mapMenuType(menu);
        this.format = mapFormat(mediaType);
        this.quality = resolveQuality(isVideo);
        this.watermark = watermark;
        this.feature = feature;
        this.stickerNb = (byte) stickerNb;
        this.timeStamp = timeStamp;
        this.saveTime = (int) (saveTime / 1000l);
        this.photoNb = 0;
        this.videoNb = 0;
        this.timeLength = 0;
        this.backgroundId = needsBackground() ?
                ImageContainer.getInstance().getBackgroundId() : 0;
        // countFilters also adds one to paidCount when the chosen filter group is paid, so this
        // call feeds num_paid_mat.
        this.filterId = countFilters(AppState.currentMode);
        // Masked images count as videos and go into the first bucket whose pixel-area limit they
        // do not exceed: 921600 (720x1280), 2073600 (1080x1920), 8294400 (2160x3840), else 8K. A
        // 1080x1920 mask has area 2073600 and lands in the 1080p bucket.
        ImageInfo[] images = ImageContainer.getInstance().getImages();
        if (images != null && images.length > 0) {
            for (ImageInfo item : images) {
                if (item.hasMask()) {
                    videoNb++;
                    if (item.brushMask.width * item.brushMask.height <= 720 * 1280) {
                        this.videoQuality720p++;
                    } else if (item.brushMask.width * item.brushMask.height > 720 * 1280 && item.brushMask.width * item.brushMask.height <= 1080 * 1920) {
                        this.videoQuality1080p++;
                    } else if (item.brushMask.width * item.brushMask.height > 1080 * 1920 && item.brushMask.width * item.brushMask.height <= 2160 * 3840) {
                        this.videoQuality4k++;
                    } else {
                        this.videoQuality8k++;
                    }
                } else {
                    photoNb++;
                }
            }
        }

        // This step must follow the counting loop, since resolveSequence reads the videoNb just
        // counted.
        this.sequence = resolveSequence();
        if (ImageContainer.getInstance().getVideoGridSequentialPlay()) {
            this.timeLength = VideoGridUtil.getTotalSeconds();
        } else {
            this.timeLength = VideoGridUtil.getMaxClipSeconds();
        }
        this.sameId = createSameId();

        // The curve flag is read once and cleared straight after, so a later report only sees it
        // if it is set again.
        this.curve = AppState.getCurveFlag();
        //每次恢复成默认


        AppState.setCurveFlag((byte) 0);

        this.textPathCount = textPathCount;

        this.ratio = (byte) resolveRatio();
        this.textIdCount = (byte) FragmentTextTemplate.Companion.getUsedTextIds().size();
    }

    /**
     * Adds to the count already started by countFilters rather than replacing it.
     */
    private void addCount(int count) {
        this.paidCount += count;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }


    /**
     * Makes a session id. If more than 300000 ms have passed since the stored start time, a new
     * UUID is made and both the time and the id are stored. Otherwise the stored id is reused, and
     * an empty one is replaced without moving the start time. Saves at minutes 0, 4 and 6 share
     * one id for the first two and get a new one at 6, because the window runs from the group's
     * first save.
     */
    private String createSameId() {
        long lastTime = AppPreferences.getInstance().getGridFinalSaveLastTime();
        long currentTimeMillis = System.currentTimeMillis();

        String uuid = "";


        if (currentTimeMillis - lastTime > 5 * 60 * 1000) {
            uuid = UUID.randomUUID().toString();
            AppPreferences.getInstance().setGridFinalSaveLastTime(currentTimeMillis);
            AppPreferences.getInstance().setGridFinalSaveSameId(uuid);
        } else {
            uuid = AppPreferences.getInstance().getGridFinalSaveSameId();
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                AppPreferences.getInstance().setGridFinalSaveSameId(uuid);
            }
        }

        return uuid;
    }


    /**
     * Same as reportShareDetailed with saveSuccess 0, saveTime 0 and an empty layout.
     */
    public static void reportShare(int menu, int mediaType, LayoutState mLayoutState,
                                   List<BaseItem> stickerItems, byte remindWatermark, byte payWithoutAds) {
        reportShareDetailed(menu, mediaType, mLayoutState, stickerItems,
                0, 0, "", remindWatermark, payWithoutAds);

    }

    public static void reportShareDetailed(int menu, int mediaType, LayoutState mLayoutState,
                                           List<BaseItem> stickerItems, int saveSuccess,
                                           long saveTime, String layout, byte remindWatermark, byte payWithoutAds) {
        // The set only records whether any sticker was custom or had a numeric id. Ids that are
        // empty or not all digits are left out, and every custom sticker collapses to 999.
        Set<Integer> stickerSet = new HashSet<>();
        int paidCount = 0;
        if (stickerItems != null) {
            for (BaseItem base : stickerItems) {
                // Each entry is cast to StickerItem, so the list must hold only StickerItem
                // objects or nulls; nulls are skipped.
                StickerItem item = (StickerItem) base;
                if (item != null) {
                    if (item.isCustom) {
                        stickerSet.add(999);
                    } else {
                        if (!TextUtils.isEmpty(item.stickerId) && TextUtils.isDigitsOnly(item.stickerId)) {
                            stickerSet.add(Integer.valueOf(item.stickerId));
                        }
                    }
                    if (item.resourceInfo != null
                            && ResourceUtils.isPaidResource(item.resourceInfo)) {
                        paidCount++;
                    }
                }
            }
        }

        // A paid background and a paid template each add one more to the paid tally from the
        // stickers.
        if (ImageContainer.getInstance().isPaidBackground()) {
            paidCount++;
        }

        if (ImageContainer.getInstance().getTemplateContainer() != null
                && ImageContainer.getInstance().getTemplateContainer().isPaid) {
            paidCount++;
        }

        // Seconds since the epoch, truncated.
        long timeStamp = System.currentTimeMillis() / 1000l;

        if (shareCloudState == null) {
            shareCloudState = new LayoutState();
        }
        // Combines the raw menu, the layout state and the static flags into the feature field; one
        // flag slot is fixed to false here.
        int logicFeature = shareCloudState.diffFlags(menu, mLayoutState, flagA, flagB,
                shareModeA != 0 || shareModeB != 0,
                cloudSavedFlag, cloudSharedFlag, cloudPaidFlag, false,
                flagC, isExportPending, flagH, countJ > 0, flagK);
        // The two branches differ only in sticker_nb. It is 0 when no sticker was custom or had a
        // numeric id, and otherwise the full list size, which also counts nulls and stickers
        // without ids. A list of three holding one numeric-id sticker and two nulls reports 3,
        // while two stickers with non-numeric ids report 0.
        if (stickerSet.size() == 0) {

            FinalSaveReport report = new FinalSaveReport(menu, mediaType, logicFeature,
                    0, saveSuccess, timeStamp, saveTime, remindWatermark, payWithoutAds);
            report.addCount(paidCount);
            // Only raw menus 0 and 5 attach the layout; other menus report the empty default.
            if (menu == 0 || menu == 5) {
                report.setLayout(layout);
            }
            report.reportAsync();

        } else {
            int stickerNb = 0;
            if (stickerItems != null) {
                stickerNb = stickerItems.size();
            }
            FinalSaveReport report = new FinalSaveReport(menu, mediaType, logicFeature, stickerNb,
                    saveSuccess, timeStamp, saveTime, remindWatermark, payWithoutAds);
            report.addCount(paidCount);
            if (menu == 0 || menu == 5) {
                report.setLayout(layout);
            }
            report.reportAsync();
        }
        // These are cleared after every share so the next report starts from zero; resetState does
        // not clear countI or countJ.
        FinalSaveReport.countI = 0;
        FinalSaveReport.countJ = 0;
        FinalSaveReport.flagK = false;
    }


    /**
     * Maps the caller's menu code to the reported one. Codes 0 and 5 depend on ImageContainer: a
     * chosen video in single edit gives 2, and batch processing gives 21. Codes 7 and 10 give 4
     * only when editMode is 2, and any unlisted code, such as 8, falls through to 0.
     */
    private static byte mapMenuType(int menuType) {
        switch (menuType) {
            case 0: {
                if (ImageContainer.getInstance().isChooseVideoOnSingleEdit()) {
                    return 2;
                } else {
                    return 1;
                }
            }
            case 5: {
                if (ImageContainer.getInstance().isBatchProcessingMode()) {
                    return 21;
                } else {
                    return 2;
                }
            }
            case 2:
            case 3:
                return 9;
            case 4:
                return 8;
            case 1:
                return 7;
            case 6:
                return 6;
            case 7:
            case 10:
                if (editMode == 2) {
                    return 4;
                } else {
                    return 3;
                }
            case 14:
                return 11;
            case 15:
                return 12;
            case 16:
                return 14;
            case 18:
                return 17;
        }
        return 0;
    }

    /**
     * Uses the mapped menu. Mapped menu 6 turns the video-quality setting smart, high, medium or
     * low into 11 to 14. A video save with mapped menu 1 or 2 turns a grid resolution of 720 or
     * 1080 into 21 or 22, and other videos get 11. For example, raw menu 0 with a chosen video
     * maps to 2, so its quality comes from the grid setting. Any unmatched value ends at 0.
     */
    private byte resolveQuality(boolean isVideo) {
        int outPutSize = 0;
        int videoDuration = 0;
        if (menu == 6) {
            String quality = DeviceUtils.getSaveVideoQuality(TheApplication.getAppContext());
            if ("smart".equalsIgnoreCase(quality)) {
                return (byte) 11;
            } else if ("high".equalsIgnoreCase(quality)) {
                return (byte) 12;
            } else if ("medium".equalsIgnoreCase(quality)) {
                return (byte) 13;
            } else if ("low".equalsIgnoreCase(quality)) {
                return (byte) 14;
            }
        } else {
            if (isVideo) {
                if (menu == 1 || menu == 2) {
                    videoDuration = AppPreferences.getInstance().getSaveResolutionVideoGrid();
                    if (videoDuration == 720) {
                        return (byte) 21;
                    } else if (videoDuration == 1080) {
                        return (byte) 22;
                    }
                } else {
                    return 11;
                }
            } else {
                // Photo save resolutions map 480 to 7, 720 to 1, 1024 to 2, 1080 to 3, 1660 to 4,
                // 1920 to 5, 2048 to 6 and 2560 to 8; a 1080 setting reports 3, and any other
                // value reports 0.
                outPutSize = DeviceUtils.getSaveResolution(TheApplication.getAppContext());
                if (outPutSize == 480) {
                    outPutSize = 7;
                } else if (outPutSize == 720) {
                    outPutSize = 1;
                } else if (outPutSize == 1024) {
                    outPutSize = 2;
                } else if (outPutSize == 1080) {
                    outPutSize = 3;
                } else if (outPutSize == 1660) {
                    outPutSize = 4;
                } else if (outPutSize == 1920) {
                    outPutSize = 5;
                } else if (outPutSize == 2048) {
                    outPutSize = 6;
                } else if (outPutSize == 2560) {
                    outPutSize = 8;
                } else {
                    outPutSize = 0;
                }

                if (menu == 5) {
                    return 1;
                } else {
                    return (byte) outPutSize;
                }

            }
        }
        return 0;
    }

    /**
     * background_id is read only in modes 0, 1, 4, 5, 6, 9, 10, 14 and 20; any other mode reports
     * 0.
     */
    private boolean needsBackground() {
        return AppState.currentMode == 5
                || AppState.currentMode == 0
                || AppState.currentMode == 1
                || AppState.currentMode == 20
                || AppState.currentMode == 9
                || AppState.currentMode == 10
                || AppState.currentMode == 4
                || AppState.currentMode == 6
                || AppState.currentMode == 14;
    }

    /**
     * Outside video grid mode, or with no masked image, the result is 99. One video gives 1, and
     * several give 2 with sequential play and 1 without.
     */
    private byte resolveSequence() {
        if (ImageContainer.getInstance().isVideoGridMode()) {
            if (videoNb == 1) {
                return 1;
            } else if (videoNb > 1) {
                return ImageContainer.getInstance().getVideoGridSequentialPlay() ? (byte) 2 : (byte) 1;
            }
        }
        return 99;
    }

    /**
     * Clears the share flags and cloud flags and resets both LayoutState objects in place,
     * creating them if absent; countI, countJ and flagG keep their values.
     */
    public static void resetState() {
        FinalSaveReport.flagA = false;
        FinalSaveReport.flagB = false;
        FinalSaveReport.flagC = false;
        FinalSaveReport.isExportPending = false;
        FinalSaveReport.flagH = false;
        FinalSaveReport.shareModeB = 0;
        FinalSaveReport.shareModeA = 0;
        FinalSaveReport.cloudSavedFlag = false;
        FinalSaveReport.cloudSharedFlag = false;
        FinalSaveReport.cloudPaidFlag = false;
        FinalSaveReport.flagK = false;
        if (shareCloudState == null) {
            shareCloudState = new LayoutState();
        } else {
            shareCloudState.reset();
        }
        if (shareCloudStateB == null) {
            shareCloudStateB = new LayoutState();
        } else {
            shareCloudStateB.reset();
        }
    }

    /**
     * Only raw menus 5 and 10 set the flag; other menus leave it unchanged until resetState.
     */
    public static void markSaved(int menu) {
        if (menu == 5 || menu == 10) {
            cloudSavedFlag = true;
        }
    }

    public static void markEdited(int menu) {
        if (menu == 5 || menu == 10) {
            cloudSharedFlag = true;
        }
    }

    /**
     * Unlike markSaved and markEdited, this sets its flag whatever the menu.
     */
    public static void markPremium() {
        cloudPaidFlag = true;
    }

    @Override
    public String getEventName() {
        return "vido_final_save";
    }

    /**
     * Picks one filter id by mode. Modes 0, 1 and 20 use the global selected group, mode 6 the
     * video filter held by ImageContainer, and mode 7 the camera video or photo filter chosen by
     * editMode. Mode 10 and the remaining modes scan the images. A filter of type 0 counts as no
     * filter, and 0 is returned when nothing is picked. A paid chosen group adds one to paidCount,
     * so a second call on the same report would count it twice.
     */
    public int countFilters(int appState) {

        FilterGroupInfo temp = null;
        int filterId = 0;

        if (appState == (byte) 0 || appState == (byte) 1 || appState == (byte) 20) {
            FilterGroupInfo group = FilterManager.Companion.getSelectedGroupInfo();
            if (group != null) {
                if (group.getSelFilterInfo() != null) {
                    if (group.getSelFilterInfo().getType() != 0) {
                        filterId = group.getSelFilterInfo().getFilterId();
                        temp = group;
                    }
                }
            }
        } else if (appState == (byte) 6) {
            FilterGroupInfo group = ImageContainer.getInstance().getVideoGroupInfo();
            IFilterInfo info = ImageContainer.getInstance().getVideoFilterInfo();
            if (group != null && info != null) {
                if (info.getType() != 0) {
                    filterId = info.getFilterId();
                    temp = group;
                }
            }
        } else if (appState == (byte) 7) {
            if (editMode == 2) {
                if (CameraState.videoFilterGroup != null && CameraState.videoFilterInfo != null
                        && CameraState.videoFilterInfo.getType() != 0) {
                    filterId = CameraState.videoFilterInfo.getFilterId();
                    temp = CameraState.videoFilterGroup;
                }
            } else {
                if (CameraState.photoFilterGroup != null
                        && CameraState.photoFilterInfo != null
                        && CameraState.photoFilterInfo.getType() != 0) {
                    filterId = CameraState.photoFilterInfo.getFilterId();
                    temp = CameraState.photoFilterGroup;
                }
            }
        } else if (appState == (byte) 10) {
            // Images are scanned in order, and each one whose selected filter has a non-zero type
            // becomes the pick. The scan stops at the first such image whose GridPlusHelper group
            // type is non-zero; otherwise later picks overwrite earlier ones.
            ImageInfo[] imageItems = ImageContainer.getInstance().getImages();
            int localFilterType = 0;
            if (imageItems != null && imageItems.length > 0) {
                for (int i = 0; i < imageItems.length; i++) {
                    if (imageItems[i].filterGroup != null && imageItems[i].filterGroup.getSelFilterInfo() != null) {
                        if (imageItems[i].filterGroup.getSelFilterInfo().getType() != 0) {
                            localFilterType = GridPlusHelper.getFilterGroupType(imageItems[i].filterGroup.id);
                            filterId = imageItems[i].filterGroup.getSelFilterInfo().getFilterId();
                            temp = imageItems[i].filterGroup;
                        }
                        if (localFilterType != 0) {
                            break;
                        }
                    }
                }
            }

            // The camera filter is consulted only when no image group had a non-zero group type. A
            // set camera filter then replaces any image filter picked above.
            if (localFilterType == 0) {
                if (editMode == 2) {
                    if (CameraState.videoFilterGroup != null
                            && CameraState.videoFilterInfo != null
                            && CameraState.videoFilterInfo.getType() != 0) {
                        filterId = CameraState.videoFilterInfo.getFilterId();
                        temp = CameraState.videoFilterGroup;
                    }
                } else {
                    if (CameraState.photoFilterGroup != null
                            && CameraState.photoFilterInfo != null
                            && CameraState.photoFilterInfo.getType() != 0) {
                        filterId = CameraState.photoFilterInfo.getFilterId();
                        temp = CameraState.photoFilterGroup;
                    }
                }
            }

        } else {
            ImageInfo[] imageItems = ImageContainer.getInstance().getImages();
            // Mode 4 with more than one image uses the global selection. With one image, or in
            // other modes, the per-image scan applies, without mode 10's camera fallback.
            if (appState == (byte) 4 && imageItems != null && imageItems.length > 1) {
                FilterGroupInfo group = FilterManager.Companion.getSelectedGroupInfo();
                if (group != null && group.getSelFilterInfo() != null) {
                    if (group.getSelFilterInfo().getType() != 0) {
                        filterId = group.getSelFilterInfo().getFilterId();
                        temp = group;
                    }
                }
            } else {
                if (imageItems != null && imageItems.length > 0) {
                    int localFilterType = 0;
                    for (int i = 0; i < imageItems.length; i++) {
                        if (imageItems[i].filterGroup != null && imageItems[i].filterGroup.getSelFilterInfo() != null) {
                            if (imageItems[i].filterGroup.getSelFilterInfo().getType() != 0) {
                                localFilterType = GridPlusHelper.getFilterGroupType(imageItems[i].filterGroup.id);
                                filterId = imageItems[i].filterGroup.getSelFilterInfo().getFilterId();
                                temp = imageItems[i].filterGroup;
                            }
                            if (localFilterType != 0) {
                                break;
                            }

                        }
                    }
                }
            }
        }

        // Only the final pick is checked, so at most one paid filter is counted per call.
        if (temp != null) {
            if (ResourceUtils.isPaidResource(temp)) {
                paidCount++;
            }
        }
        return filterId;
    }

    @Override
    public String toString() {
        // Builds the query string sent for the event; menu itself is not included and only shapes
        // quality. paidCount is cast to byte, so 128 prints as -128.
        return "portal=" + (int) portal +
                "&keyfeature=" + (int) keyFeature +
                "&format=" + (int) format +
                "&quality=" + (int) quality +
                "&watermark=" + (int) watermark +
                "&sequence=" + (int) sequence +
                "&feature=" + feature +
                "&sticker_nb=" + (int) stickerNb +
                "&time_stamp=" + timeStamp +
                "&video_nb=" + videoNb +
                "&photo_nb=" + photoNb +
                "&timelength=" + timeLength +
                "&savetime=" + saveTime +
                "&filter_id=" + filterId +
                "&text_path_count=" + (int) textPathCount +
                "&background_id=" + backgroundId +
                "&sameid=" + sameId +
                "&num_paid_mat=" + (byte) paidCount +
                "&layout=" + layout +
                "&curve=" + (int) curve +
                "&ratio=" + (byte) ratio +
                "&text_id_count=" + textIdCount +
                "&video_quality_720p=" + videoQuality720p +
                "&video_quality_1080p=" + videoQuality1080p +
                "&video_quality_4k=" + videoQuality4k +
                "&video_quality_8k=" + videoQuality8k;
    }

    /**
     * Modes 1 and 20 report 17 for proportion 0 and the mapped proportion otherwise. Other modes
     * use mapProportion only in modes 0 and 5, and in mode 10 when the proportion is not 0;
     * everything else gives 0. For example, mode 5 with proportion 0 maps 0 to 3 and reports 1,
     * while mode 10 with proportion 0 reports 0.
     */
    private int resolveRatio() {
        if (AppState.currentMode == 1 || AppState.currentMode == 20) {
            if (ImageContainer.getInstance().getProportion() == 0) {
                return 17;
            } else {
                return mapProportion();
            }
        } else if (AppState.currentMode != 7
                && (AppState.currentMode != 10 || ImageContainer.getInstance().getProportion() != 0)
                && isSquareScene()) {
            return mapProportion();
        } else {
            return 0;
        }
    }

    private static boolean isSquareScene() {
        return AppState.currentMode == 0
                || AppState.currentMode == 5
                || AppState.currentMode == 7
                || AppState.currentMode == 10;
    }

    /**
     * Proportion -2 is folded into 2 and 0 into 3 before the table, so -2 and 2 both report 20,
     * and 0 and 3 both report 1. Any other value outside 1 to 20, such as -1 or 21, reports 0.
     */
    private int mapProportion() {
        int value = 0;
        int p = ImageContainer.getInstance().getProportion();
        if (p == -2) {
            p = 2;
        } else if (p == 0) {
            p = 3;
        }

        switch (p) {
            case 1:
                value = 17;
                break;
            case 2:
                value = 20;
                break;
            case 3:
                value = 1;
                break;
            case 4:
                value = 2;
                break;
            case 5:
                value = 3;
                break;
            case 6:
                value = 4;
                break;
            case 7:
                value = 10;
                break;
            case 8:
                value = 11;
                break;
            case 9:
                value = 18;
                break;
            case 10:
                value = 15;
                break;
            case 11:
                value = 5;
                break;
            case 12:
                value = 12;
                break;
            case 13:
                value = 9;
                break;
            case 14:
                value = 7;
                break;
            case 15:
                value = 14;
                break;
            case 16:
                value = 6;
                break;
            case 17:
                value = 13;
                break;
            case 18:
                value = 19;
                break;
            case 19:
                value = 8;
                break;
            case 20:
                value = 16;
                break;
            default:
                break;
        }

        return value;
    }

    /**
     * mediaType 10 reports 1, 2 reports 2, 3 reports 4, and anything else reports 3.
     */
    private byte mapFormat(int mediaType) {
        if (10 == mediaType) {
            return 1;
        } else if (2 == mediaType) {
            return 2;
        } else if (3 == mediaType) {
            return 4;
        }
        return 3;
    }
}

/*
 * Builds and reports one "grid_final_save" analytics event for a finished save. The static entry
 * points sendGridSave, sendGridSaveFull and sendVideoGridSave collect sticker ids and a
 * paid-resource count from the item list and ImageContainer, construct an instance, then call
 * report() from GridEvent. The constructor reads global state (AppState, ImageContainer,
 * AppPreferences, CameraState, SlideshowSettings) and maps raw codes to report bytes; toString
 * then writes every field as an &-joined key=value string. The static flags persist across saves
 * until resetState clears them, and sendGridSaveFull clears only focusId, fxId and
 * isTemplateOverride after reporting.
 */
package com.bravonex.app.infoc.gridplus;

import android.text.TextUtils;

import com.bravonex.app.cloud.share.newshare.LayoutState;
import com.bravonex.app.common.AppState;
import com.bravonex.app.iab.IabUtils;
import com.bravonex.app.release.BaseItem;
import com.bravonex.app.release.DeviceUtils;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageInfo;
import com.bravonex.app.release.StickerItem;
import com.bravonex.app.release.background.VideoBackgroundRenderer;
import com.bravonex.app.slideshow.settings.SlideshowSettings;
import com.bravonex.app.videoedit.VideoEditInfo;
import com.bravonex.app.videogrid.VideoGridUtil;
import com.bravonex.baselib.analytics.grid.GridEvent;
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

public class GridFinalSaveInfoc extends GridEvent {
	private byte source;
	private byte format;
	private byte quality;
	private byte watermark;
	private int feature;
	private String stickerId;
	private byte layoutId;
	private long timeStamp;
	private byte watermarkSettings;
	private byte videoNb;
	private byte photoNb;
	private int timeLength;
	/**
	 * Seconds, derived from the constructor's millisecond saveTime argument.
	 */
	private int saveTime = 0;
	private int backgroundId;
	private String sameId;
	private int filterId;
	private byte sequence;
	/**
	 * Paid-resource count: resolveFilterId adds one for a paid filter, and addPaidCount adds the
	 * caller's sticker, background and template count; toString casts it to byte, so 130 would
	 * print as -126.
	 */
	private int filterCount = 0;
	private String layout = "";
	private byte curveType = 0;
	private byte textPathCount = 0;
	/**
	 * Set in the constructor and set again by sendGridSaveFull from the same ImageContainer call
	 * just before reporting.
	 */
	public byte textHistory = 2;

	/** meme最上面的border */
	private byte memeBorderUp;
	/** meme最下面的border */
	private byte memeBorderDown;

	/** 会员标志位 */
	private byte showMember;
	/** meme中layout id */
	private byte memeLayoutId;
	/** focus id 初始值为0 */
	public static int focusId = 0;
	/** fx id 初始值为0 */
	public static int fxId = 0;
	/** mv id 初始值为0 */
	private int mvId;

	private String videoQuality = "";

	/**
	 * Value 2 selects the video camera filter in resolveFilterId and source code 0x04 for callers
	 * 7 and 10; any other value selects photo and 0x03.
	 */
	private static int layoutMode = 1;
	/**
	 * Created lazily and shared by every sendGridSaveFull call; its diffFlags result becomes the
	 * feature field, and resetState resets it.
	 */
	private static LayoutState newShareHelper;
	public static boolean isFirstPick;
	public static boolean isReplaceMode;
	public static boolean isPreviewOnly;
	public static boolean isExportPending;
	public static byte extraFlagA, extraFlagB;
	public static boolean isSplitGrid;
	public static boolean isLoopEnabled;
	private static boolean isCollagePending;
	private static boolean isSavePending;
	private static boolean isMultiSave;

	public static boolean isTemplateOverride;



	/**
	 * Used only by calcShareFlag; kept apart from newShareHelper so the two diff computations do
	 * not share state.
	 */
	private static LayoutState altShareHelper;

	/**
	 * Field order matters: source must be set before resolveQuality reads it, and videoNb must be
	 * counted before resolveSequence uses it. resolveFilterId may raise filterCount before any
	 * later addPaidCount call. fmt 10 is what marks a watermark-removal purchase.
	 */
	public GridFinalSaveInfoc(int src, int fmt, int feature, String stickerId, int layoutId, long timeStamp, long saveTime, byte textPathCount, byte backWatermarkSettings) {

		boolean isBuyRemoveWatermark = fmt == 10;
		this.source = toSourceCode(src);
		this.format = mapFormat(fmt);
		this.quality = resolveQuality(isBuyRemoveWatermark);
		this.watermark = backWatermarkSettings;
		this.feature = feature;
		this.stickerId = stickerId;
		this.layoutId = mapLayoutId(layoutId);
		this.timeStamp = timeStamp;
		// 2 means the watermark preference is on, 1 means off.
		this.watermarkSettings = AppPreferences.getInstance().isWatermarkEnable() ? (byte) 2 : (byte) 1;
		// Integer division drops the remainder, e.g. 2500 ms gives 2.
		this.saveTime = (int) (saveTime / (long) 1000);

		videoNb = 0;
		photoNb = 0;
		timeLength = 0;

		// The background id is read only for the AppState sources listed in hasBackgroundSource;
		// every other source reports 0.
		backgroundId = hasBackgroundSource() ? ImageContainer.getInstance().getBackgroundId() : 0;

		filterId = resolveFilterId(AppState.currentSource);

		ImageInfo[] tmpInfo = ImageContainer.getInstance().getImages();
		// Images with a mask count as video and all others as photo; a null or empty array leaves
		// both counts at 0.
		if (tmpInfo != null && tmpInfo.length > 0) {
			for (ImageInfo temp : tmpInfo) {
				if (temp.hasMask()) {
					videoNb++;
				} else {
					photoNb++;
				}
			}
		}

		sequence = resolveSequence();

		// Sequential play reports the summed length of all clips; otherwise the longest clip is
		// reported.
		if (ImageContainer.getInstance().getVideoGridSequentialPlay()) {
			timeLength = VideoGridUtil.getTotalSeconds();
		} else {
			timeLength = VideoGridUtil.getMaxClipSeconds();
		}

		this.sameId = obtainSameId();
		loadMemeBorderSpacing();
		// 用于记录是否是会员
		showMember = IabUtils.isPremiumUser() ? (byte) 1 : (byte) 2;
		// 用于记录top bottom是否选择meme
		memeLayoutId = (byte) (AppState.isMemeMode() ? (AppState.isMemeTopLayout() ? 1 : 2) : 0);
		mvId = SlideshowSettings.getInstance() != null ? SlideshowSettings.getInstance().getMvId() : 0;

		// The curve type is read, then cleared, so a later save reports 0 unless a curve is picked
		// again.
		this.curveType = AppState.getCurveType();
		// retore the state
		AppState.setCurveType((byte) 0);

		this.textPathCount = textPathCount;
		this.textHistory = ImageContainer.getInstance().getTextHistoryItem();
	}

	/**
	 * Adds to, rather than replaces, the count, so a paid filter already counted in the
	 * constructor is kept.
	 */
	public void addPaidCount(int c) {
		this.filterCount += c;
	}

	/**
	 * sendGridSaveFull calls this only for fileFormat 0 or 5; otherwise layout stays "".
	 */
	public void setLayout(String layout) {
		this.layout = layout;
	}

	/**
	 * Outside meme mode both border fields keep their default 0.
	 */
	private void loadMemeBorderSpacing() {
		if (!AppState.isMemeMode()) {
			return;
		}

		memeBorderUp = ImageContainer.getInstance().getUp_spaceUnit100();
		memeBorderDown = ImageContainer.getInstance().getDown_spaceUnit100();
	}

	/**
	 * Groups saves made within 300000 ms (five minutes) under one id stored in AppPreferences. The
	 * stored time is updated only when a new id is made, so the window counts from the group's
	 * first save: with the stored time at T, saves at T+200000 and T+280000 reuse the id, and a
	 * save at T+310000 starts a new one. An empty stored id inside the window gets a fresh UUID
	 * without moving the time.
	 */
	private String obtainSameId() {
		String tempId;
		long preTime = AppPreferences.getInstance().getGridFinalSaveLastTime();

		long nowTime = System.currentTimeMillis();
		long dt = nowTime - preTime;

		if (dt > 300000) { // 走超时分支
			tempId = UUID.randomUUID().toString();

			AppPreferences.getInstance().setGridFinalSaveLastTime(nowTime);
			AppPreferences.getInstance().setGridFinalSaveSameId(tempId);
		} else { // 走未超时分支
			tempId = AppPreferences.getInstance().getGridFinalSaveSameId();
			if (TextUtils.isEmpty(tempId)) {
				tempId = UUID.randomUUID().toString();
				AppPreferences.getInstance().setGridFinalSaveSameId(tempId);
			}
		}

		return tempId;
	}

	/**
	 * Creates altShareHelper on first use; its state carries over between calls until resetState
	 * resets it.
	 */
	public static int calcShareFlag(LayoutState current) {
		if (altShareHelper == null) {
			altShareHelper = new LayoutState();
		}
		return altShareHelper.videoDiffFlags(current);
	}

	/**
	 * Shorthand for sendGridSaveFull with allFlags 0 (layout id 0), byteArray 0 (save time 0), an
	 * empty layout and no video quality.
	 */
	public static void sendGridSave(int fileFormat, int fullFlag, LayoutState altFlags, List<BaseItem> items, byte watermarkConfig, byte insertSource) {
		sendGridSaveFull(fileFormat, fullFlag, altFlags, items, 0, 0, "", insertSource, null, watermarkConfig);
	}

	/**
	 * The parameters feed the constructor as follows: fileFormat is the source, fullFlag the
	 * format, allFlags the layout id, byteArray the save time in milliseconds, lowFlags the text
	 * path count and storeFlag the watermark byte. multiFlags becomes the layout string, and flags
	 * becomes the video quality when it is not empty.
	 */
	public static void sendGridSaveFull(int fileFormat, int fullFlag, LayoutState d, List<BaseItem> items, int allFlags, long byteArray, String multiFlags, byte lowFlags, String flags, byte storeFlag) {

		Set<Integer> stickerIds = new HashSet<>();
		int paidCount = 0;
		if (items != null) {
			for (BaseItem item : items) {
				// Each item is cast to StickerItem and null entries are skipped. Custom stickers
				// record 999, and ids that are not all digits are dropped. The set removes
				// duplicates, so ids "12", "12", "abc" plus one custom sticker give {12, 999}.
				StickerItem sticker = (StickerItem) item;
				if (sticker != null) {
					// sticker id
					if (sticker.isCustom) {
						stickerIds.add(999);
					} else if (!TextUtils.isEmpty(sticker.stickerId) && TextUtils.isDigitsOnly(sticker.stickerId)) {
						stickerIds.add(Integer.valueOf(sticker.stickerId));
					}

					// paid count
					if (sticker.resourceInfo != null) {
						if (ResourceUtils.isPaidResource(sticker.resourceInfo)) {
							paidCount++;
						}
					}
				}
			}
		}

		// paid background
		if (ImageContainer.getInstance().isPaidBackground()) {
			paidCount++;
		}
		// paid mat
		if (ImageContainer.getInstance().getTemplateContainer() != null) {
			if (ImageContainer.getInstance().getTemplateContainer().isPaid) {
				paidCount++;
			}
		}

		// Report timestamp in seconds, not milliseconds.
		long timestamp = System.currentTimeMillis() / 1000;

		if (newShareHelper == null) {
			newShareHelper = new LayoutState();
		}
		// Combines the static session flags with this save's format; extraFlagA and extraFlagB
		// collapse into one boolean, true when either is non-zero.
		int enhancedFlags = newShareHelper.diffFlags(fileFormat, d, isFirstPick, isReplaceMode, extraFlagA != 0 || extraFlagB != 0, isCollagePending, isSavePending, isMultiSave, false, isPreviewOnly, isExportPending, isLoopEnabled, GridFinalSaveInfoc.fxId > 0, isTemplateOverride);

		// Both branches build the same event and differ only in the sticker string, which is empty
		// or a comma-joined list.
		if (stickerIds.size() == 0) {
			GridFinalSaveInfoc info = new GridFinalSaveInfoc(fileFormat, fullFlag, enhancedFlags, "", allFlags, timestamp, byteArray, lowFlags, storeFlag);
			info.addPaidCount(paidCount);
			if (fileFormat == 0 || fileFormat == 5) {
				info.setLayout(multiFlags);
			}

			if (!TextUtils.isEmpty(flags)) {
				info.videoQuality = flags;
			}

			info.textHistory = ImageContainer.getInstance().getTextHistoryItem();

			info.report();
		} else {
			// Every id is followed by a comma, e.g. "12,999,"; the order follows HashSet
			// iteration.
			StringBuffer str = new StringBuffer();
			for (Integer id : stickerIds) {
				str.append(id).append(",");
			}
			GridFinalSaveInfoc info = new GridFinalSaveInfoc(fileFormat, fullFlag, enhancedFlags, str.toString(), allFlags, timestamp, byteArray, lowFlags, storeFlag);
			info.addPaidCount(paidCount);
			if (fileFormat == 0 || fileFormat == 5) {
				info.setLayout(multiFlags);
			}

			if (!TextUtils.isEmpty(flags)) {
				info.videoQuality = flags;
			}

			info.textHistory = ImageContainer.getInstance().getTextHistoryItem();

			info.report();
		}

		// Cleared only after report(), so the values picked for this save still appear in its
		// toString output.
		focusId = 0;
		fxId = 0;

		// reset override flag
		isTemplateOverride = false;
	}

	/**
	 * Maps the caller's source code to the reported byte; cases 0, 5, 7 and 10 also read
	 * ImageContainer or layoutMode, e.g. 7 with layoutMode 2 gives 0x04, otherwise 0x03. Unlisted
	 * codes give 0.
	 */
	public static byte toSourceCode(int src) {
		switch (src) {
		case 0:
			return ImageContainer.getInstance().isChooseVideoOnSingleEdit() ? (byte) 0x02 : (byte) 0x01;

		case 5:
			return ImageContainer.getInstance().isBatchProcessingMode() ? (byte) 0x15 : (byte) 0x02;

		case 2:
		case 3:
			return (byte) 0x09;

		case 6:
			return (byte) 0x06;

		case 7:
		case 10:
			return layoutMode == 2 ? (byte) 0x04 : (byte) 0x03;

		case 1:
			return (byte) 0x07;

		case 4:
			return (byte) 0x08;

		case 15:
			return (byte) 0x0c;

		case 14:
			return (byte) 0x0b;




		case 18:
			return (byte) 0x11;

		case 16:
			return (byte) 0x0e;

		default:
			return (byte) 0x00;
		}
	}

	/**
	 * Chooses the quality code by the already mapped source. Source 6 maps the saved video quality
	 * text to 11–14, and any other text gives 0. With a watermark-removal purchase, sources 1 and
	 * 2 map a grid resolution of 720 or 1080 to 0x15 or 0x16 (other resolutions give 0), and any
	 * other source gives 11. Otherwise the save width is mapped below.
	 */
	private byte resolveQuality(boolean isBuyRemoveWatermark) {

		if (source == 6) {
			String videoQuality = DeviceUtils.getSaveVideoQuality(TheApplication.getAppContext());

			if ("smart".equalsIgnoreCase(videoQuality)) {
				return 11;
			} else if ("high".equalsIgnoreCase(videoQuality)) {
				return 12;
			} else if ("medium".equalsIgnoreCase(videoQuality)) {
				return 13;
			} else if ("low".equalsIgnoreCase(videoQuality)) {
				return 14;
			}
		} else if (isBuyRemoveWatermark) {

			// The video grid save resolution: only 720 and 1080 give codes;
			// other values fall through to 0.
			if (source == 1 || source == 2) {
				int quality = AppPreferences.getInstance().getSaveResolutionVideoGrid();
				if (quality == 720) {
					return 0x15;
				} else if (quality == 1080) {
					return 0x16;
				}
			} else {
				return 11;
			}
		} else {
			// Width to code, e.g. 1080 gives 3 and 2560 gives 8; an unlisted width such as 1440
			// keeps 0.
			int screenWidth = DeviceUtils.getSaveResolution(TheApplication.getAppContext());

			byte rst = 0;
			if (screenWidth == 480) {
				// 480
				rst = 7;
			} else if (screenWidth == 720) {
				rst = 1;
			} else if (screenWidth == 1024) {
				rst = 2;
			} else if (screenWidth == 1080) {
				rst = 3;
			} else if (screenWidth == 1660) {
				rst = 4;
			} else if (screenWidth == 1920) {
				rst = 5;
			} else if (screenWidth == 2048) {
				rst = 6;
			} else if (screenWidth == 2560) {
				rst = 8;
			}

			if (source == 5) {
				rst = 1;
			}

			return rst;
		}
		return 0x0;
	}

	/**
	 * 10 gives 1, 2 gives 2, 3 gives 4, and every other format falls to 3.
	 */
	private byte mapFormat(int format) {
		byte rst = 0;
		if (10 == format) {
			rst = 1;
		} else if (2 == format) {
			rst = 2;
		} else if (3 == format) {
			rst = 4;
		} else {
			rst = 3;
		}
		return rst;
	}

	/**
	 * Swaps pairs: 1 and 2 exchange, 3 and 4 exchange, and anything else gives 0.
	 */
	private byte mapLayoutId(int layout) {
		byte rst = 0;
		switch (layout) {
		case 4:
			rst = 3;
			break;

		case 3:
			rst = 4;
			break;

		case 2:
			rst = 1;
			break;

		case 1:
			rst = 2;
			break;

		default:
			break;
		}

		return rst;
	}

	/**
	 * Checks AppState.currentSource, not the src passed to the constructor.
	 */
	private boolean hasBackgroundSource() {
		return AppState.currentSource == 5 || AppState.currentSource == 0 || AppState.currentSource == 1 || AppState.currentSource == 20 || AppState.currentSource == 9 || AppState.currentSource == 10 || AppState.currentSource == 4 || AppState.currentSource == 6 || AppState.currentSource == 14;
	}

	/**
	 * Needs videoNb already counted. One video gives 1, several give 2 under sequential play and 1
	 * otherwise; outside video-grid mode, or with no videos, it gives 99.
	 */
	private byte resolveSequence() {
		if (ImageContainer.getInstance().isVideoGridMode()) {
			if (videoNb == 1) {
				return (byte) 1;
			} else if (videoNb > 1) {
				if (ImageContainer.getInstance().getVideoGridSequentialPlay()) {
					return (byte) 2;
				} else {
					return (byte) 1;
				}
			}
		}
		return (byte) 99;
	}

	public static void setLayoutMode(int layoutMode) {
		GridFinalSaveInfoc.layoutMode = layoutMode;
	}

	/**
	 * Clears every session flag and resets both LayoutState helpers, creating them if missing, so
	 * the next diff starts fresh.
	 */
	public static void resetState() {
		isFirstPick = false;
		isReplaceMode = false;
		isPreviewOnly = false;
		isExportPending = false;
		isLoopEnabled = false;
		extraFlagB = 0;
		extraFlagA = 0;

		isCollagePending = false;
		isSavePending = false;
		isMultiSave = false;

		// reset override flag
		isTemplateOverride = false;

		if (newShareHelper == null) {
			newShareHelper = new LayoutState();
		} else {
			newShareHelper.reset();
		}

		if (altShareHelper == null) {
			altShareHelper = new LayoutState();
		} else {
			altShareHelper.reset();
		}
	}

	/**
	 * Only the fromWhere values 5 and 10 set the flag; resetState is the only place it is cleared.
	 */
	public static void markCollageSave(int fromWhere) {
		if (fromWhere == 5 || fromWhere == 10) {
			isCollagePending = true;
		}
	}

	public static void markSavePending(int fromWhere) {
		if (fromWhere == 5 || fromWhere == 10) {
			isSavePending = true;
		}
	}

	public static void markMultiSave() {
		isMultiSave = true;
	}

	/**
	 * Returns the selected filter id for the given source; a filter of type 0 counts as none. It
	 * also adds one to filterCount when the chosen group is a paid resource, so calling it again
	 * can count the same filter twice.
	 */
	public int resolveFilterId(int src) {
		int filterId = 0;
		FilterGroupInfo info = null;

		if (src == 0 || src == 1 || src == 20) {
			FilterGroupInfo groupInfo = FilterManager.Companion.getSelectedGroupInfo();

			if (groupInfo != null && groupInfo.getSelFilterInfo() != null) {

				if (groupInfo.getSelFilterInfo().getType() != 0) {
					filterId = groupInfo.getSelFilterInfo().getFilterId();
					info = groupInfo;
				}
			}

		} else if (src == 6) {
			FilterGroupInfo groupInfo = ImageContainer.getInstance().getVideoGroupInfo();
			IFilterInfo fil = ImageContainer.getInstance().getVideoFilterInfo();

			if (groupInfo != null && fil != null) {
				if (fil.getType() != 0) {
					filterId = fil.getFilterId();
					info = groupInfo;
				}
			}

		} else if (src == 7) {

			if (layoutMode == 2) {
				if (CameraState.videoFilterGroup != null && CameraState.videoFilterInfo != null) {

					if (CameraState.videoFilterInfo.getType() != 0) {
						filterId = CameraState.videoFilterInfo.getFilterId();
						info = CameraState.videoFilterGroup;
					}
				}
			} else {
				if (CameraState.photoFilterGroup != null && CameraState.photoFilterInfo != null) {

					if (CameraState.photoFilterInfo.getType() != 0) {
						filterId = CameraState.photoFilterInfo.getFilterId();
						info = CameraState.photoFilterGroup;
					}
				}
			}
		} else if (src == 10) {

			// Set only when an image filter belongs to a group whose type is non-zero; it then
			// suppresses the camera fallback.
			boolean isFilterOn = false;

			ImageInfo[] imageInfos = ImageContainer.getInstance().getImages();

			if (imageInfos != null && imageInfos.length > 0) {

				// Each typed image filter overwrites the result, and the scan stops at the first
				// one whose group type is non-zero; with none, the last typed filter stays unless
				// the camera filter replaces it.
				for (int i = 0; i < imageInfos.length; i++) {

					if (imageInfos[i].filterGroup != null && imageInfos[i].filterGroup.getSelFilterInfo() != null) {

						if (imageInfos[i].filterGroup.getSelFilterInfo().getType() != 0) {
							int id = GridPlusHelper.getFilterGroupType(imageInfos[i].filterGroup.id);
							info = imageInfos[i].filterGroup;
							filterId = imageInfos[i].filterGroup.getSelFilterInfo().getFilterId();

							if (id != 0) {
								isFilterOn = true;
								break;
							}
						}
					}
				}
			}

			// The camera filter replaces the scanned one only when its own type is non-zero.
			if (!isFilterOn) {
				if (layoutMode == 2) {

					if (CameraState.videoFilterGroup != null && CameraState.videoFilterInfo != null) {
						if (CameraState.videoFilterInfo.getType() != 0) {
							filterId = CameraState.videoFilterInfo.getFilterId();
							info = CameraState.videoFilterGroup;
						}
					}
				} else {
					if (CameraState.photoFilterGroup != null && CameraState.photoFilterInfo != null) {
						if (CameraState.photoFilterInfo.getType() != 0) {
							filterId = CameraState.photoFilterInfo.getFilterId();
							info = CameraState.photoFilterGroup;
						}
					}
				}
			}
		} else {
			ImageInfo[] imageInfos = ImageContainer.getInstance().getImages();

			// A multi-image source 4 reports the globally selected filter, not any single image's
			// filter.
			if (src == 4 && imageInfos != null && imageInfos.length > 1) {
				FilterGroupInfo groupInfo = FilterManager.Companion.getSelectedGroupInfo();

				if (groupInfo != null && groupInfo.getSelFilterInfo() != null) {

					if (groupInfo.getSelFilterInfo().getType() != 0) {
						filterId = groupInfo.getSelFilterInfo().getFilterId();
						info = groupInfo;
					}
				}

			} else {
				if (imageInfos != null && imageInfos.length > 0) {

					int len = imageInfos.length;

					// Same scan as for source 10 but without a camera fallback: the last typed
					// filter is kept unless a non-zero group type stops the loop early.
					for (int i = 0; i < len; i++) {

						if (imageInfos[i].filterGroup != null && imageInfos[i].filterGroup.getSelFilterInfo() != null) {

							if (imageInfos[i].filterGroup.getSelFilterInfo().getType() != 0) {
								int id = GridPlusHelper.getFilterGroupType(imageInfos[i].filterGroup.id);
								info = imageInfos[i].filterGroup;
								filterId = imageInfos[i].filterGroup.getSelFilterInfo().getFilterId();

								if (id != 0) {
									break;
								}
							}
						}
					}
				}
			}
		}

		// At most one increment per call, for the group behind the returned id.
		if (info != null) {
			// write to avoid NPE
			if (ResourceUtils.isPaidResource(info)) {
				this.filterCount++;
			}
		}

		return filterId;
	}

	@Override
	public String toString() {


		// fxId and focusId are static, so their values when this string is built are the ones
		// sent; stickerId, layout and videoQuality are added exactly as given.
		String mString = "source=" + (int) this.source + "&format=" + (int) this.format + "&quality=" + (int) this.quality + "&watermark=" + (int) this.watermark + "&feature=" + this.feature + "&sticker_id=" + this.stickerId + "&layout_id=" + (int) this.layoutId + "&time_stamp=" + this.timeStamp + "&watermark_settings=" + (int) this.watermarkSettings + "&video_nb=" + (int) this.videoNb + "&photo_nb=" + (int) this.photoNb + "&timelength=" + this.timeLength + "&savetime=" + this.saveTime + "&background_id=" + this.backgroundId + "&sameid=" + this.sameId + "&filter_id=" + this.filterId + "&sequence=" + (int) this.sequence + "&memeborder_up=" + (int) memeBorderUp + "&memeborder_down=" + (int) memeBorderDown + "&show_member=" + (int) showMember + "&memelayout_id=" + (int) memeLayoutId + "&fx_id=" + fxId + "&focus_id=" + focusId + "&mv_id=" + mvId + "&num_paid_mat=" + (int) (byte) filterCount + "&layout=" + layout + "&curve=" + (int) curveType + "&text_path_count=" + (int) textPathCount + "&video_quality=" + videoQuality + "&text_history=" + textHistory;

		return mString;
	}

	/**
	 * 视频拼图最后点击保存的数据上报
	 *
	 * @param statsFlag
	 *            功能标志
	 * @param drafts
	 *            已选贴纸资源列表
	 * @param info
	 *            背景、音乐
	 * @param videoDuration
	 *            视频时长
	 * @param okTime
	 *            点击操作的时间
	 **/
	public static void sendVideoGridSave(int statsFlag, List<BaseItem> drafts, VideoEditInfo info, long videoDuration, long okTime, byte pos) {
		// Same sticker and paid-count gathering as sendGridSaveFull, but the background and filter
		// come from the VideoEditInfo.
		int background = resolveVideoBackground(info);
		int filterId = resolveVideoFilterId(info);
		Set<Integer> stickerIds = new HashSet<>();
		int paidCount = 0;
		if (drafts != null) {
			for (BaseItem item : drafts) {
				StickerItem sticker = (StickerItem) item;
				if (sticker != null) {
					// sticker id
					if (sticker.isCustom) {
						stickerIds.add(999);
					} else if (!TextUtils.isEmpty(sticker.stickerId) && TextUtils.isDigitsOnly(sticker.stickerId)) {
						stickerIds.add(Integer.valueOf(sticker.stickerId));
					}

					// paid count
					if (sticker.resourceInfo != null) {
						if (ResourceUtils.isPaidResource(sticker.resourceInfo)) {
							paidCount++;
						}

					}
				}
			}
		}
		// paid background
		if (ImageContainer.getInstance().isPaidBackground()) {
			paidCount++;
		}
		// paid mat
		if (ImageContainer.getInstance().getTemplateContainer() != null) {
			if (ImageContainer.getInstance().getTemplateContainer().isPaid) {
				paidCount++;
			}

		}
		long timestamp = System.currentTimeMillis() / 1000;
		if (stickerIds.size() == 0) {
			sendVideoGridSaveRecord(statsFlag, "", background, filterId, videoDuration, timestamp, okTime, paidCount, pos);
		} else {
			StringBuffer str = new StringBuffer();
			for (Integer id : stickerIds) {
				str.append(id).append(",");
			}
			sendVideoGridSaveRecord(statsFlag, str.toString(), background, filterId, videoDuration, timestamp, okTime, paidCount, pos);
		}
	}

	/**
	 * A null info or a missing filter gives 0.
	 */
	private static int resolveVideoFilterId(VideoEditInfo info) {

		if (info != null && info.filterInfo != null) {
			return info.filterInfo.getFilterId();
		}

		return 0;
	}

	/**
	 * Blur gives 4, color 3, file image 2; pattern gives 5 or 6 for audioMode 2 or 3 and 0 for any
	 * other mode. A null info or an unknown type gives 0.
	 */
	private static int resolveVideoBackground(VideoEditInfo info) {

		if (info != null) {
			if (info.backgroundType == VideoBackgroundRenderer.BackgroundType.VIDEO_BACKGROUND_TYPE_BLUR_CONTENT.getId()) {
				return 0x04;

			} else if (info.backgroundType == VideoBackgroundRenderer.BackgroundType.VIDEO_BACKGROUND_TYPE_COLOR.getId()) {
				return 0x03;

			} else if (info.backgroundType == VideoBackgroundRenderer.BackgroundType.VIDEO_BACKGROUND_TYPE_PATTERN.getId()) {

				if (info.audioMode == 2) {
					return 0x05;
				} else if (info.audioMode == 3) {
					return 0x06;
				}
			} else if (info.backgroundType == VideoBackgroundRenderer.BackgroundType.VIDEO_BACKGROUND_TYPE_FILE_IMAGE.getId()) {
				return 0x02;
			}
		}

		return 0;
	}

	private static void sendVideoGridSaveRecord(int statsFlag, String stickerIds, int backgroudId, int filterId, long videoDuration, long timestamp, long okTime, int paidCount, byte insertSource) {
		// Source 5 and format 10 run the full constructor, including its shared-id refresh and
		// curve reset; the fields below are then overwritten with fixed video-grid values.
		GridFinalSaveInfoc infoc = new GridFinalSaveInfoc(5, 10, statsFlag, stickerIds, 0x00, timestamp, okTime, insertSource, (byte) 0);

		infoc.source = 0x02;
		infoc.quality = 0x15;
		infoc.watermark = 0;
		infoc.sequence = 0x63;
		infoc.photoNb = 0;
		infoc.videoNb = 0x01;
		// Milliseconds to whole seconds, e.g. 15900 gives 15.
		infoc.timeLength = (int) (videoDuration / 1000);
		infoc.backgroundId = backgroudId;
		infoc.filterId = filterId;
		infoc.memeLayoutId = 0;
		infoc.feature = statsFlag;

		infoc.showMember = IabUtils.isPremiumUser() ? (byte) 1 : (byte) 2;

		infoc.addPaidCount(paidCount);

		infoc.report();

	}

	@Override
	public String getEventName() {
		return "grid_final_save";
	}

}

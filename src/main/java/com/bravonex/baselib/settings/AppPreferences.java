/*
 * Stores the app's settings, one-time flags, counters and timestamps in a key-value store through
 * one shared instance. Every named accessor goes through one of the five typed read or write
 * methods, and each of those passes the call straight to PreferenceStore. Each getter's hard-coded
 * default decides its answer until its key has been written at least once. Some keys get a suffix
 * built from a parameter, such as a user id, group id or SKU, so each value of that parameter gets
 * its own entry. The private DailyCounter keeps a JSON record that resets its count when the day
 * changes, and the search-list helpers join lists into comma-separated strings and split them
 * back.
 */
package com.bravonex.baselib.settings;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.bravonex.app.iab.IabUtils;
import com.bravonex.app.manager.CountMapStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds no fields of its own, so nothing is cached here: every getter reads the store again and
 * sees the latest write made through any setter.
 */
public class AppPreferences {
	/**
	 * The holder class is initialized only when getInstance first touches it, and the JVM runs
	 * class initialization once, so exactly one instance is created even if several threads call
	 * getInstance together on first use.
	 */
	private static class InstanceHolder {
		private static final AppPreferences instance = new AppPreferences();
	}

	/**
	 * Always returns the same object; the class keeps no state per instance, so all callers share
	 * the one store behind it.
	 */
	public static AppPreferences getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Private so the holder's field is the only way to get an instance.
	 */
	private AppPreferences() {}

	/**
	 * Looks up PreferenceStore.getInstance() on each call rather than keeping a reference, so
	 * these wrappers rely on that store's own lifecycle; defaultValue is returned while the key is
	 * absent.
	 */
	public long readLong(String key, long defaultValue) {
		return PreferenceStore.getInstance().getLong(key, defaultValue);
	}

	public boolean readBoolean(String key, boolean defaultValue) {
		return PreferenceStore.getInstance().getBoolean(key, defaultValue);
	}

	public int readInt(String key, int defaultValue) {
		return PreferenceStore.getInstance().getInt(key, defaultValue);
	}

	public String readString(String key, String defaultValue) {
		return PreferenceStore.getInstance().getString(key, defaultValue);
	}


	/**
	 * Each getter in this class reads its key with the same typed method its setter writes it
	 * with, for example readInt with writeInt; reading a key through a different type than it was
	 * stored with is outside what these pairs do.
	 */
	public double readDouble(String key, double defaultValue) {
		return PreferenceStore.getInstance().getDouble(key, defaultValue);
	}

	/**
	 * All writers pass through unchanged, with no validation, except setGdprSettingsTogglerState,
	 * which filters its value before writing.
	 */
	public void writeBoolean(String key, boolean value) {
		PreferenceStore.getInstance().putBoolean(key, value);
	}

	public void writeLong(String key, long value) {
		PreferenceStore.getInstance().putLong(key, value);
	}

	public void writeInt(String key, int value) {
		PreferenceStore.getInstance().putInt(key, value);
	}

	public void writeString(String key, String value) {
		PreferenceStore.getInstance().putString(key, value);
	}

	public void writeDouble(String key, double value) {
		PreferenceStore.getInstance().putDouble(key, value);
	}

	/**
	 * Works with any key; with isFlagSet, whose default is false, it gives a general one-way flag:
	 * false until this is called once, then true.
	 */
	public void setFlagTrue(String key) {
		writeBoolean(key, true);
	}

	public boolean isFlagSet(String key) {
		return readBoolean(key, false);
	}

	/** Set once a watermark has been put on a picture. */
	public void setWatermarkApplied(boolean applied) {
		writeBoolean("watermark_applied", applied);
	}

	public boolean isSavePhotoPrefNotif() {
		return readBoolean("save_photo_pref_notif", false);
	}

	public void setSavePhotoPrefNotif(boolean pref) {
		writeBoolean("save_photo_pref_notif", pref);
	}

	/**
	 * Holds a caller-defined int; the getter returns 0 until something is written.
	 */
	public void setSnsLoginFromResultWay(int sns_login_from_result_way) {
		writeInt("sns_login_from_result_way", sns_login_from_result_way);
	}

	public int getSnsLoginFromResultWay() {
		return readInt("sns_login_from_result_way", 0);
	}


	public void setStickerEntryStates(boolean status) {
		writeBoolean("sticker_entry_states", status);
	}

	public boolean isStickerEntryStates() {
		return readBoolean("sticker_entry_states", false);
	}

	/**
	 * Together with isNewFontInside this is a one-way latch: the getter's default is true, this
	 * writes false, and no method of this class writes true back.
	 */
	public void clearNewFontInside() {
		writeBoolean("new_font_inside", false);
	}
	public boolean isNewFontInside() {
		return readBoolean("new_font_inside", true);
	}

	/**
	 * Each of these filter flags reads true until its setter writes false; unlike the clear-only
	 * latches, the setters here can also turn a flag back on.
	 */
	public void setNewRosyGoldFilterStates(boolean status) {
		writeBoolean("new_rosy_gold_filter_states", status);
	}

	public boolean isNewRosyGoldFilterStates() {
		return readBoolean("new_rosy_gold_filter_states", true);
	}

	public void setNewBlissFilterStates(boolean status) {
		writeBoolean("new_bliss_filter_states", status);
	}

	public boolean isNewBlissFilterStates() {
		return readBoolean("new_bliss_filter_states", true);
	}

	public void setNewCityFilterStates(boolean status) {
		writeBoolean("new_city_filter_states", status);
	}

	public boolean isNewCityFilterStates() {
		return readBoolean("new_city_filter_states", true);
	}

	public void setNewVividFilterStates(boolean status) {
		writeBoolean("new_vivid_filter_states", status);
	}

	public boolean isNewVividFilterStates() {
		return readBoolean("new_vivid_filter_states", true);
	}

	public void setNewPinkFilterStates(boolean status) {
		writeBoolean("new_pink_filter_states", status);
	}

	public boolean isNewPinkFilterStates() {
		return readBoolean("new_pink_filter_states", true);
	}

	//Edit tool guider
	public boolean isFirstTimeToImageSelectPage() {
		return readBoolean("first_time_to_image_select_page", true);
	}

	/**
	 * Turns the first-visit answer of isFirstTimeToImageSelectPage to false for good, since no
	 * method here writes true back; the photo-edit pair below works the same way.
	 */
	public void clearFirstTimeToImageSelectPage() {
		writeBoolean("first_time_to_image_select_page", false);
	}

	public boolean isFirstTimeToPhotoEditPage() {
		return readBoolean("first_time_to_photo_edit_page", true);
	}

	public void clearFirstTimeToPhotoEditPage() {
		writeBoolean("first_time_to_photo_edit_page", false);
	}


	/**
	 * The key includes the uid, so each account keeps its own flag; for uid 42 the key is
	 * "edit_nickname_success_42".
	 */
	public void markEditNicknameSuccess(long fbUid) {
		writeBoolean("edit_nickname_success_" + fbUid, true);
	}

	public boolean isEditNicknameSuccess(long fbUid) {
		return readBoolean("edit_nickname_success_" + fbUid, false);
	}


	/**
	 * Stores the caller's count as given; no incrementing happens here, so callers must read,
	 * change and write back.
	 */
	public void setMainReturnPageToast(int returnCount) {
		writeInt("main_return_page_toast", returnCount);
	}

	public int getMainReturnPageToast() {
		return readInt("main_return_page_toast", 0);
	}


	/**
	 * Defaults to 1 rather than 0, so a fresh install already reports one showing.
	 */
	public long getFasttoolShowingCount() {
		return readLong("fasttool_showing_count", 1);
	}

	public void setFasttoolShowingCount(long value) {
		writeLong("fasttool_showing_count", value);
	}

	/**
	 * Key strings are the stored identity of each value, misspellings included here and in keys
	 * such as "udpate", "gird" and "requeset"; correcting the spelling in a key string would make
	 * existing installs lose the saved value.
	 */
	public void clearDymamicStickerShowRedDot() {
		writeBoolean("dymamic_sticker_show_red_dot", false);
	}

	public boolean isDymamicStickerShowRedDot() {
		return readBoolean("dymamic_sticker_show_red_dot", true);
	}

	public void setFasttoolLastShowBannerType(int type) {
		writeInt("fasttool_last_show_banner_type", type);
	}

	/**
	 * Returns -1 until a type has been written, which lets callers tell "never shown" apart from
	 * any stored type.
	 */
	public int getFasttoolLastShowBannerType() {
		return readInt("fasttool_last_show_banner_type", -1);
	}

	/**
	 * Keeps whatever string the caller passes; the getter returns an empty string until one is
	 * written.
	 */
	public void setFoolsDaySickerToastShown(String time) {
		writeString("fools_day_sticker_toast_shown", time);
	}

	public String getFoolsDaySickerToastShown() {
		return readString("fools_day_sticker_toast_shown", "");
	}

	public void clearFastToolWowFilterRedPoint() {
		writeBoolean("fast_tool_wow_filter_red_point", false);
	}

	public boolean isFastToolWowFilterRedPoint() {
		return readBoolean("fast_tool_wow_filter_red_point", true);
	}

	public void setCameraTapSnapSwitch(boolean status) {
		writeBoolean("camera_tap_snap_switch", status);
	}

	public boolean isCameraTapSnapSwitch() {
		return readBoolean("camera_tap_snap_switch", false);
	}

	/**
	 * Plain int with default 0; the meaning of each value is decided by the callers.
	 */
	public void setCameraShutterTimerState(int value) {
		writeInt("camera_shutter_timer_state", value);
	}

	public int getCameraShutterTimerState() {
		return readInt("camera_shutter_timer_state", 0);
	}

	public void setWowFilterSelectGroupId(int gid) {
		writeInt("wow_filter_select_group_id", gid);
	}

	/**
	 * The caller supplies the fallback, so different callers can get different answers while
	 * nothing is stored.
	 */
	public int getWowFilterSelectGroupId(int defaultId) {
		return readInt("wow_filter_select_group_id", defaultId);
	}

	public void setWowFilterSelectFilterOrder(int order) {
		writeInt("wow_filter_select_filter_order", order);
	}

	/**
	 * Defaults to 2, not 0, when no order has been saved.
	 */
	public int getWowFilterSelectFilterOrder() {
		return readInt("wow_filter_select_filter_order", 2);
	}

	public void setWowFilterIsCloudFilter(boolean value) {
		writeBoolean("wow_filter_is_cloud_filter", value);
	}

	public boolean isWowFilterIsCloudFilter() {
		return readBoolean("wow_filter_is_cloud_filter", false);
	}

	public void setWowFilterCloudFilterPkgName(String packageName) {
		writeString("wow_filter_cloud_filter_pkg_name", packageName);
	}

	public String getWowFilterCloudFilterPkgName() {
		return readString("wow_filter_cloud_filter_pkg_name", "");
	}

	/**
	 * The tag becomes part of the key, so "quality" is stored under "camera_quality"; this setter
	 * and getCameraSetting must use the same tag.
	 */
	public void setCameraSetting(String tag, int value) {
		writeInt("camera_" + tag, value);
	}

	/**
	 * The isHQ argument only picks the fallback: 100 when true, 80 when false. Once a value is
	 * stored for the tag, it is returned whatever isHQ is.
	 */
	public int getCameraSetting(String tag, boolean isHQ) {
		if (isHQ) {
			return readInt("camera_" + tag, 100);
		}

		return readInt("camera_" + tag, 80);
	}

	public void setFaceShapingScale(int value) {
		writeInt("face_shaping_scale", value);
	}

	public int getFaceShapingScale() {
		// Falls back to 30 while no scale has been stored.
		return readInt("face_shaping_scale", 30);
	}

	public int getCameraPreviewRatio() {
		// Returns -1 until a ratio has been saved.
		return readInt("camera_preview_ratio", -1);
	}

	public void setCameraPreviewRatio(int ratio) {
		writeInt("camera_preview_ratio", ratio);
	}

	public void setLikeNotificationCount(int count) {
		writeInt("like_notification_count", count);
	}

	public boolean isWatermarkEnable() {
		return readBoolean("watermark_enable", true);
	}

	public void setWatermarkEnable(boolean enable) {
		writeBoolean("watermark_enable", enable);
	}

	public int getWatermarkId() {
		// The two watermark ids use separate keys, with defaults 2000 and 2001, so changing one
		// does not affect the other.
		return readInt("watermark_id", 2000);
	}

	public void setWatermarkId(int id) {
		writeInt("watermark_id", id);
	}

	public int getMemeWatermarkId() {
		return readInt("meme_watermark_id", 2001);
	}

	public void setMemeWatermarkId(int id) {
		writeInt("meme_watermark_id", id);
	}

	public int getSaveResolutionVideoGrid() {
		// Defaults to 720 until a resolution has been saved.
		return readInt("save_resolution_video_grid", 720);
	}

	public void setSaveResolutionVideoGrid(int value) {
		writeInt("save_resolution_video_grid", value);
	}

	public boolean isShowMemeToast() {
		return readBoolean("show_meme_toast", true);
	}

	public void setShowMemeToast(boolean status) {
		writeBoolean("show_meme_toast", status);
	}

	public int getWowTabClickMaxId(int groupId) {
		// One entry per group id, such as "wow_tab_click_max_id_5" for group 5; -1 means nothing
		// has been recorded for that group.
		return readInt("wow_tab_click_max_id_" + groupId, -1);
	}

	public void setWowTabClickMaxId(int groupId, int maxId) {
		writeInt("wow_tab_click_max_id_" + groupId, maxId);
	}

	public void setRequestCountry(String country) {
		writeString("request_country", country);
	}

	public String getRequestCountry() {
		return readString("request_country", "");
	}

	public void setRequesetCountryMillis(long max) {
		// Stores the millisecond value unchanged; the getter returns 0 until it is set, which
		// callers see as "never".
		writeLong("requeset_country_millis", max);
	}

	public long getRequesetCountryMillis() {
		return readLong("requeset_country_millis", 0);
	}

	public boolean isShowPatternPromoteTooltip() {
		return readBoolean("show_pattern_promote_tooltip", false);
	}

	public void markShowPatternPromoteTooltip() {
		writeBoolean("show_pattern_promote_tooltip", true);
	}

	public int getCameraFreeCropStickerId() {
		// Defaults to 10000 when no sticker id has been stored.
		return readInt("camera_free_crop_sticker_id", 10000);
	}

	public void setCameraFreeCropStickerId(int stickerId) {
		writeInt("camera_free_crop_sticker_id", stickerId);
	}


	public boolean isShowClipPromoteGuideTip() {
		return readBoolean("show_clip_promote_guide_tip", false);
	}

	public boolean isShowClipGustureGuideTip() {
		return readBoolean("show_clip_gusture_guide_tip", false);
	}

	public long getPermissionLastReportTime() {
		// 0 until a report time is written.
		return readLong("permission_last_report_time", 0);
	}

	public void setPermissionLastReportTime(long reportTime) {
		writeLong("permission_last_report_time", reportTime);
	}


	/**
	 * The result-page values below are independent keys: counts are ints that default to 0 and
	 * times are longs that default to 0, and any throttling logic built on them lives with the
	 * callers.
	 */
	public void setBusinessResultPageHasSavedTimes(int times) {
		writeInt("business_result_page_has_saved_times", times);
	}

	public int getBusinessResultPageHasSavedTimes() {
		return readInt("business_result_page_has_saved_times", 0);
	}

	public void setBusinessResultPageLastSavedTime(long savedTime) {
		writeLong("business_result_page_last_saved_time", savedTime);
	}

	public long getBusinessResultPageLastSavedTime() {
		return readLong("business_result_page_last_saved_time", 0);
	}

	public void setBusinessResultPageLastShowAdTime(long savedTime) {
		writeLong("business_result_page_last_show_ad_time", savedTime);
	}

	public long getBusinessResultPageLastShowAdTime() {
		return readLong("business_result_page_last_show_ad_time", 0);
	}

	public void setBusinessResultPageShowNativeTimes(int times) {
		writeInt("business_result_page_show_native_times", times);
	}

	public void setBusinessResultPageShowInterstitialTime(int times) {
		writeInt("business_result_page_show_interstitial_time", times);
	}

	public int getBusinessResultPageShowInterstitialTime() {
		return readInt("business_result_page_show_interstitial_time", 0);
	}

	public void setBusinessResultPageInterstitialAdDisplayTimes(int displayTimes) {
		writeInt("business_result_page_interstitial_ad_display_times", displayTimes);
	}

	public int getBusinessResultPageInterstitialAdDisplayTimes() {
		return readInt("business_result_page_interstitial_ad_display_times", 0);
	}

	public void setTrimVideoShowCount(int count) {
		writeInt("trim_video_show_count", count);
	}

	public int getTrimVideoShowCount() {
		// Starts at 0; callers store the updated count themselves.
		return readInt("trim_video_show_count", 0);
	}

	/**
	 * The video length (seconds) the user last picked; 0 until one is picked.
	 */
	public int getVideoDuration() {
		return readInt("video_grid_duration", 0);
	}

	public void setVideoDuration(int seconds) {
		// Stored under "video_grid_duration", a key that does not match the method name, so search
		// for that key when tracing the value.
		writeInt("video_grid_duration", seconds);
	}

	public long getGridFinalSaveLastTime() {
		// Defaults to 0 until a save time is recorded.
		return readLong("grid_final_save_last_time", 0);
	}

	public void setGridFinalSaveLastTime(long value) {
		writeLong("grid_final_save_last_time", value);
	}

	public void setGridFinalSaveSameId(String value) {
		// Default is an empty string, so an empty id and an id that was never set read back the
		// same.
		writeString("grid_final_save_same_id", value);
	}

	public String getGridFinalSaveSameId() {
		return readString("grid_final_save_same_id", "");
	}


	public void clearFastToolMemeRedPoint() {
		writeBoolean("fast_tool_meme_red_point", false);
	}

	public boolean isFastToolMemeRedPoint() {
		return readBoolean("fast_tool_meme_red_point", true);
	}

	public void setFilterGroupRedDot(int groupId, boolean value) {
		// String.valueOf(groupId) gives the same suffix as plain concatenation, so group 3 maps to
		// "filter_group_red_dot_3".
		writeBoolean("filter_group_red_dot_" + String.valueOf(groupId), value);
	}

	public boolean isFilterGroupRedDot(int groupId, boolean defaultValue) {
		// The caller chooses the default, so a newly seen group can start with or without a red
		// dot.
		return readBoolean("filter_group_red_dot_" + String.valueOf(groupId), defaultValue);
	}

	public void setFilterTabShowRedDot(boolean status) {
		writeBoolean("filter_tab_show_red_dot", status);
	}

	public boolean isFilterTabShowRedDot() {
		return readBoolean("filter_tab_show_red_dot", true);
	}

	public void setCameraFilterBtnShowRedDot(boolean status) {
		writeBoolean("camera_filter_btn_show_red_dot", status);
	}

	public boolean isCameraFilterBtnShowRedDot() {
		return readBoolean("camera_filter_btn_show_red_dot", true);
	}

	public void setBackgroundTabShowRedDot(boolean status) {
		writeBoolean("background_tab_show_red_dot", status);
	}

	public boolean isBackgroundTabShowRedDot() {
		return readBoolean("background_tab_show_red_dot", true);
	}

	public void setUdpateDialogShowedVersion(String version) {
		// Compared by the callers; this class stores the text without parsing it as a version.
		writeString("udpate_dialog_showed_version", version);
	}

	public String getUdpateDialogShowedVersion() {
		return readString("udpate_dialog_showed_version", "");
	}

	// Video Grid
	public void setSequentialTabShowRedDot(boolean status) {
		// These video grid red-dot flags each default to true and can be set either way.
		writeBoolean("sequential_tab_show_red_dot", status);
	}

	public boolean isSequentialTabShowRedDot() {
		return readBoolean("sequential_tab_show_red_dot", true);
	}

	public void setVideoGridTextTabShowRedDot(boolean status) {
		writeBoolean("video_grid_text_tab_show_red_dot", status);
	}

	public boolean isVideoGridTextTabShowRedDot() {
		return readBoolean("video_grid_text_tab_show_red_dot", true);
	}

	public void setVideoGridStickerTabShowRedDot(boolean status) {
		writeBoolean("video_grid_sticker_tab_show_red_dot", status);
	}


	public boolean isVideoGridStickerTabShowRedDot() {
		return readBoolean("video_grid_sticker_tab_show_red_dot", true);
	}
	// End Video Grid

	//meme
	public boolean isWatermarkPromoteTip() {
		return readBoolean("watermark_promote_tip", false);
	}

	public boolean isEditNoSaveDlg() {
		return readBoolean("edit_no_save_dlg", false);
	}

	public void markEditNoSaveDlgShown() {
		// One-way marker: isEditNoSaveDlg reads false until this runs once, and nothing here
		// resets it.
		writeBoolean("edit_no_save_dlg", true);
	}

	public void setLastSaveIsGifOnMeme(boolean status) {
		// Defaults to false until a save format has been recorded.
		writeBoolean("last_save_is_gif_on_meme", status);
	}

	public boolean isLastSaveIsGifOnMeme() {
		return readBoolean("last_save_is_gif_on_meme", false);
	}

	public boolean isShowTimeLimitPopup(String sku) {
		// One entry per SKU, such as "show_time_limit_popup_abc" for "abc"; a null sku turns into
		// the suffix "null" under Java string concatenation.
		return readBoolean("show_time_limit_popup_" + sku, false);
	}

	public boolean isSavePhotoPrefNotifVideogrid() {
		return readBoolean("save_photo_pref_notif_videogrid", false);
	}

	public void setSavePhotoPrefNotifVideogrid(boolean pref) {
		writeBoolean("save_photo_pref_notif_videogrid", pref);
	}

	public boolean isMemeGifsTabShowRedDot() {
		// Defaults to true, so the red dot shows until the setter writes false.
		return readBoolean("meme_gifs_tab_show_red_dot", true);
	}

	public void setMemeGifsTabShowRedDot(boolean status) {
		writeBoolean("meme_gifs_tab_show_red_dot", status);
	}

	public void setWatermarkUuserOp(boolean status) {
		writeBoolean("watermark_uuser_op", status);
	}

	public int getMemeLayoutMode() {
		// Returns -1 until a mode is saved.
		return readInt("meme_layout_mode", -1);
	}

	public void setMemeLayoutMode(int mode) {
		writeInt("meme_layout_mode", mode);
	}
	// End meme

	private static class DailyCounter {
		/**
		 * These names are what is written to storage; the Java fields can be renamed freely, but
		 * changing an annotation value would stop existing stored records from being read back.
		 */
		@SerializedName("lastTs")
		long lastTimestamp;

		@SerializedName("count")
		int count;

		/**
		 * Compares against the current wall-clock time on every call, so the answer can flip
		 * across midnight between load and use. "Same day" means whatever CountMapStorage.isSameDay
		 * decides.
		 */
		boolean isToday() {
			return CountMapStorage.isSameDay(System.currentTimeMillis(), lastTimestamp);
		}

		/**
		 * Never returns null: the stored string is parsed, and an absent or unreadable record is
		 * replaced by a new one.
		 */
		static DailyCounter load(String key) {
			Gson gson = new Gson();
			DailyCounter record = null;
			try {
				// With nothing stored the input is an empty string, which Gson parses to null;
				// malformed JSON throws and is swallowed by the catch, so both cases end up at the
				// null check below.
				record = gson.fromJson(AppPreferences.getInstance().readString(key, ""), DailyCounter.class);
			} catch (Exception ignored) {
			}
			if (record == null) {
				record = new DailyCounter();
				// Stamping the new record with the current time makes isToday true, so a
				// first-ever call counts as today with a count of 0.
				record.lastTimestamp = System.currentTimeMillis();
			}
			return record;
		}

		/**
		 * Serializes this object in full, overwriting any record already stored under the key; a
		 * failure while serializing or writing is ignored, so the stored record stays as it was.
		 */
		void save(String key) {
			try {
				Gson gson = new Gson();
				AppPreferences.getInstance().writeString(key, gson.toJson(this));
			} catch (Exception ignored) {
			}
		}
	}

	public boolean isHomeToolFeatureClick(int featureId) {
		// Integer.toString gives the same suffix as concatenation; feature 7 is read from
		// "home_tool_feature_click_7".
		return readBoolean("home_tool_feature_click_" + Integer.toString(featureId), false);
	}

	public String getAppVersionComparator(String identifier) {
		// One entry per identifier, with an empty string until a version is stored for it.
		return readString("app_version_comparator_" + identifier, "");
	}

	public void setAppVersionComparator(String identifier, String version) {
		writeString("app_version_comparator_" + identifier, version);
	}

	public boolean isBgBlurSingleVideoShow() {
		return readBoolean("bg_blur_single_video_show", true);
	}

	public void setBgBlurSingleVideoShow(boolean status) {
		writeBoolean("bg_blur_single_video_show", status);
	}

	public boolean isNewApiFontDelLocalFile() {
		// One-way marker paired with markNewApiFontDelLocalFile: false until that runs once.
		return readBoolean("new_api_font_del_local_file", false);
	}

	public void markNewApiFontDelLocalFile() {
		writeBoolean("new_api_font_del_local_file", true);
	}

	public boolean isCutOutTutorialDialogShown() {
		return readBoolean("is_cut_out_tutorial_dialog_shown", false);
	}

	public void setCutOutTutorialDialogShown(boolean status) {
		writeBoolean("is_cut_out_tutorial_dialog_shown", status);
	}

	/**
	 * Defaults to 0 until a count is stored.
	 */
	public int getCutOutPromoteBackgroundCount() {
		return readInt("cut_out_promote_background_count", 0);
	}

	public void setCutOutPromoteBackgroundCount(int value) {
		writeInt("cut_out_promote_background_count", value);
	}

	public boolean isSettingCleanCacheRedDotShown() {
		return readBoolean("setting_clean_cache_red_dot_shown", false);
	}

	public void setSettingCleanCacheRedDotShown(boolean status) {
		writeBoolean("setting_clean_cache_red_dot_shown", status);
	}

	public void setSkinStickerTabShowRedDot(boolean status) {
		writeBoolean("skin_sticker_tab_show_red_dot", status);
	}

	public int getChecksumOfPromotionSticker() {
		// Stored checksums default to -1, which callers can compare with a newly computed value to
		// see whether the promotion content differs.
		return readInt("checksum_of_promotion_sticker", -1);
	}

	public void setChecksumOfPromotionSticker(int checksum) {
		writeInt("checksum_of_promotion_sticker", checksum);
	}

	public int getChecksumOfPromotionBackground() {
		return readInt("checksum_of_promotion_background", -1);
	}

	public void setChecksumOfPromotionBackground(int checksum) {
		writeInt("checksum_of_promotion_background", checksum);
	}

	public boolean isClickedPromotionSticker() {
		return readBoolean("clicked_promotion_sticker", false);
	}

	public void setClickedPromotionSticker(boolean status) {
		writeBoolean("clicked_promotion_sticker", status);
	}

	public boolean isClickedPromotionBackground() {
		return readBoolean("clicked_promotion_background", false);
	}

	public void setClickedPromotionBackground(boolean status) {
		writeBoolean("clicked_promotion_background", status);
	}

	public int getPosterFirstFavoriteRedpointShown() {
		// Holds an int despite the name; the setter stores whatever checksum the caller passes,
		// and -1 means nothing stored.
		return readInt("poster_first_favorite_redpoint_shown", -1);
	}

	public void setPosterFirstFavoriteRedpointShown(int checksum) {
		writeInt("poster_first_favorite_redpoint_shown", checksum);
	}

	//GDPR - begin
	public void setGdprRandomUuid(String uuid) {
		// Only stores and returns the string; no id is generated here, so the getter gives ""
		// until a caller saves one.
		writeString("gdpr_random_uuid", uuid);
	}

	public String getGdprRandomUuid() {
		return readString("gdpr_random_uuid", "");
	}

	//GDPR - end

	public long getVideoHdPurchasedTime(long start) {
		// Each of these video HD entries is keyed by its long argument, so a different start,
		// duration or purchase time reads a separate entry that defaults to 0 or false.
		return readLong("video_hd_purchased_time_" + start, 0L);
	}


	public int getVideoHdRemainSecond(long duration) {
		return readInt("video_hd_remain_second_" + duration, 0);
	}

	public boolean isVideoHdTestExpense(long purchaseTime) {
		return readBoolean("video_hd_test_expense_" + purchaseTime, false);
	}

	//region Edit promotion

	public void setEditPromotionVersionVideo(int version) {
		// Video and non-video promotions keep separate version and click-count keys, each
		// defaulting to 0.
		writeInt("edit_promotion_version_video", version);
	}

	public int getEditPromotionVersionVideo() {
		return readInt("edit_promotion_version_video", 0);
	}

	public void setEditPromotionVersionNonVideo(int version) {
		writeInt("edit_promotion_version_non_video", version);
	}

	public int getEditPromotionVersionNonVideo() {
		return readInt("edit_promotion_version_non_video", 0);
	}

	public void setEditPromotionClickCountVideo(int count) {
		writeInt("edit_promotion_click_count_video", count);
	}

	public int getEditPromotionClickCountVideo() {
		return readInt("edit_promotion_click_count_video", 0);
	}

	public void setEditPromotionClickCountNonVideo(int count) {
		writeInt("edit_promotion_click_count_non_video", count);
	}

	public int getEditPromotionClickCountNonVideo() {
		return readInt("edit_promotion_click_count_non_video", 0);
	}

	//endregion

	public int getMainPagePgPointRedeemCount() {
		return readInt("main_page_pg_point_redeem_count", 0);
	}

	public void setMainPagePgPointRedeemCount(int count) {
		writeInt("main_page_pg_point_redeem_count", count);
	}

	public void setSmartTechValueBrightness(int value) {
		// Brightness, contrast and saturation each default to 100 until set.
		writeInt("smart_tech_value_brightness", value);
	}

	public int getSmartTechValueBrightness() {
		return readInt("smart_tech_value_brightness", 100);
	}

	public void setSmartTechValueContrast(int value) {
		writeInt("smart_tech_value_contrast", value);
	}

	public int getSmartTechValueContrast() {
		return readInt("smart_tech_value_contrast", 100);
	}

	public void setSmartTechValueSaturation(int value) {
		writeInt("smart_tech_value_saturation", value);
	}

	public int getSmartTechValueSaturation() {
		return readInt("smart_tech_value_saturation", 100);
	}

	public void setStickerNewsSp(String value) {
		writeString("sticker_news_sp", value);
	}

	public String getStickerNewsSp() {
		return readString("sticker_news_sp", "");
	}

	public boolean isHaveRatedPg() {
		// One-way marker: false until markHaveRatedPg is called.
		return readBoolean("have_rated_pg", false);
	}

	public void markHaveRatedPg() {
		writeBoolean("have_rated_pg", true);
	}

	public int getUserCompletedWorkCountForRating() {
		// The count is stored as given; callers that compare it with a threshold must do their own
		// read and write.
		return readInt("user_completed_work_count_for_rating", 0);
	}

	public void setUserCompletedWorkCountForRating(int count) {
		writeInt("user_completed_work_count_for_rating", count);
	}

	public int getDisplayedRatingTimes() {
		return readInt("displayed_rating_times", 0);
	}

	public void setDisplayedRatingTimes(int times) {
		writeInt("displayed_rating_times", times);
	}

	public boolean isHaveShownFeedbackDialog() {
		return readBoolean("have_shown_feedback_dialog", false);
	}

	public void markHaveShownFeedbackDialog() {
		writeBoolean("have_shown_feedback_dialog", true);
	}

	public void setEntryMode(int mode) {
		writeInt("entry_mode", mode);
	}

	public int getEntryMode() {
		// Returns -1 until an entry mode has been recorded.
		return readInt("entry_mode", -1);
	}

	public void setReportedPostList(String postList) {
		// Stored as one opaque string; the list format is decided by whoever writes it.
		writeString("reported_post_list", postList);
	}

	public String getReportedPostList() {
		return readString("reported_post_list", "");
	}


	public void setReportPostUpdateIndex(int index) {
		writeInt("report_post_update_index", index);
	}

	public int getReportPostUpdateIndex() {
		return readInt("report_post_update_index", 0);
	}

	public void setMainPageAlive(boolean code) {
		writeBoolean("main_page_alive", code);
	}

	// VideoEditor
	public int getPreferenceVideoEditorMode() {
		// Defaults to 1, not 0, when no mode is saved.
		return readInt("preference_video_editor_mode", 1);
	}

	public void setPreferenceVideoEditorMode(int mode) {
		writeInt("preference_video_editor_mode", mode);
	}

	public void setVideoEditTagShow(boolean status) {
		writeBoolean("video_edit_tag_show", status);
	}
	// Video editor track selector toast
	public void markTrackSelectorToastShowed() {
		// Writes the int 1, so getTrackSelectorToastShowed returns 0 before the toast is first
		// shown and 1 afterwards.
		writeInt("track_selector_toast_showed", 1);
	}

	public int getTrackSelectorToastShowed() {
		return readInt("track_selector_toast_showed", 0);
	}

	public void setInstallReferrerClientReferrer(String client_referrer) {
		writeString("install_referrer_client_referrer", client_referrer);
	}

	public String getInstallReferrerClientReferrer() {
		return readString("install_referrer_client_referrer", "");
	}

	public void setSplashPremiumDisplayCount(int count) {
		writeInt("splash_premium_display_count", count);
	}

	public int getSplashPremiumDisplayCount() {
		// Defaults to 0 until a display count is saved.
		return readInt("splash_premium_display_count", 0);
	}


	public void setSplashPremiumCacheVersion(int version) {
		writeInt("splash_premium_cache_version", version);

	}

	public int getSplashPremiumCacheVersion() {
		// Defaults to 1 until a cache version is saved.
		return readInt("splash_premium_cache_version", 1);
	}


	public void setSplashLastDisplayPremiumListIndex(int i) {
		writeInt("splash_last_display_premium_list_index", i);
	}

	public int getSplashLastDisplayPremiumListIndex() {
		// Returns -1 until an index has been stored, which is below any valid list index.
		return readInt("splash_last_display_premium_list_index", -1);
	}


	public void setSplashPremiumOrderList(String orderList) {
		writeString("splash_premium_order_list", orderList);
	}

	public String getSplashPremiumOrderList() {
		return readString("splash_premium_order_list", "");
	}

//region Feature BokehFun
	public boolean isBokehFunUsed() {
		return readBoolean("bokeh_fun_used", false);
	}

	public void setBokehFunUsed(boolean status) {
		writeBoolean("bokeh_fun_used", status);
	}
//endregion

// region Store Bottom Bar
	public void setStoreShowBottomBar(boolean status) {
		writeBoolean("store_show_bottom_bar", status);
	}

	public boolean shouldShowStoreBottomBar() {
		// Both conditions must hold: the stored flag, which defaults to true, and a non-premium
		// user; whenever IabUtils.isPremiumUser() returns true this returns false whatever the
		// flag says.
		return readBoolean("store_show_bottom_bar", true) && !IabUtils.isPremiumUser();
	}
//endregion

//region Camera Filter Btn Red Dot

	public void markCameraFilterBtnShowRedDot() {
		// Uses the same key as setCameraFilterBtnShowRedDot and isCameraFilterBtnShowRedDot, so
		// writes through either method are seen by all three.
		writeBoolean("camera_filter_btn_show_red_dot", true);
	}

	public boolean isCameraFilterBtnRedDotVisible() {
		// Reads the shared key with default false, while isCameraFilterBtnShowRedDot reads it with
		// default true; the two give the same answer only once a value has been stored.
		return readBoolean("camera_filter_btn_show_red_dot", false);
	}
//endregion

// region Sky seg Fun User Tip

	public boolean isSkySegFunUsed() {
		return readBoolean("sky_seg_fun_used", false);
	}

	public void setSkySegFunUsed(boolean skySegFunUsed) {
		writeBoolean("sky_seg_fun_used", skySegFunUsed);
	}


	public int getGirdEditorSkySegBubbleState() {
		// Returns -1 until a bubble state is saved.
		return readInt("gird_editor_sky_seg_bubble_state", -1);
	}

	public void setGirdEditorSkySegBubbleState(int girdEditorSkySegState) {
		writeInt("gird_editor_sky_seg_bubble_state", girdEditorSkySegState);
	}

	public void setLeaveResultPageAdShowTimes(int count) {
		// Plain counters and a time with no day check here; they change only when the setters
		// write them.
		writeInt("leave_result_page_ad_show_times", count);
	}

	public int getLeaveResultPageAdShowTimes() {
		return readInt("leave_result_page_ad_show_times", 0);
	}

	public void setLeaveResultPageAdLastShowAdTime(long count) {
		writeLong("leave_result_page_ad_last_show_ad_time", count);
	}

	public long getLeaveResultPageAdLastShowAdTime() {
		return readLong("leave_result_page_ad_last_show_ad_time", 0);
	}

	public void setLeaveResultPageAdShowFlowTimes(int count) {
		writeInt("leave_result_page_ad_show_flow_times", count);
	}

	public int getLeaveResultPageAdShowFlowTimes() {
		return readInt("leave_result_page_ad_show_flow_times", 0);
	}
//endregion

	//region premium splash
	public void setPremiumSplashDailyDisplayCount(int count) {
		// Despite the "daily" name, this is a plain int with no date check in this class, unlike
		// the DailyCounter-backed count further down.
		writeInt("premium_splash_daily_display_count", count);
	}

	public int getPremiumSplashDailyDisplayCount() {
		return readInt("premium_splash_daily_display_count", 0);
	}

	public void setPremiumSplashDisplayTime(long timeInMillis) {
		writeLong("premium_splash_display_time", timeInMillis);
	}

	public long getPremiumSplashDisplayTime() {
		return readLong("premium_splash_display_time", 0);
	}
	//endregion premium splash

	public boolean isSilhouetteFunUsed() {
		return readBoolean("silhouette_fun_used", false);
	}

	public void setSilhouetteFunUsed(boolean silhouetteFunUsed) {
		writeBoolean("silhouette_fun_used", silhouetteFunUsed);
	}


	public int getGirdEditorFilterIdBubbleState(int filterId) {
		// One entry per filter id, such as "gird_editor_filter_id_bubble_state_12"; -1 means
		// nothing has been stored for that filter.
		return readInt("gird_editor_filter_id_bubble_state_" + String.valueOf(filterId), -1);
	}

	public void setGirdEditorFilterIdBubbleState(int filterId, int bubbleState) {
		writeInt("gird_editor_filter_id_bubble_state_" + String.valueOf(filterId), bubbleState);
	}

	/**
	 * Reading can also write: when the stored record is from an earlier day, it is reset and saved
	 * before 0 is returned.
	 */
	public int getResultPagePremiumCardDailyShowCount() {
		DailyCounter record = DailyCounter.load("ResultPagePremiumCardDailyShowCount");
		if (!record.isToday()) {
			// Resetting the stored record, and not just returning 0, means a later
			// addResultPagePremiumCardShowCount starts from a record already stamped today.
			// Example: {lastTs: yesterday, count: 3} becomes {lastTs: now, count: 0}, and the call
			// returns 0.
			record.count = 0;
			record.lastTimestamp = System.currentTimeMillis();
			record.save("ResultPagePremiumCardDailyShowCount");
		}
		return record.count;
	}

	/**
	 * Adds to today's total, or starts a new total on a new day. Example: a stored count of 2 from
	 * today plus 1 gives 3; a stored count of 5 from yesterday plus 1 gives 1.
	 */
	public void addResultPagePremiumCardShowCount(int count) {
		DailyCounter record = DailyCounter.load("ResultPagePremiumCardDailyShowCount");
		if (record.isToday()) {
			record.count += count;
		} else {
			// Overwriting, not adding, drops the previous day's total, so counts never carry over
			// from one day to the next.
			record.count = count;
		}
		// The timestamp is refreshed in both branches, so the record always belongs to the day of
		// the last add.
		record.lastTimestamp = System.currentTimeMillis();
		record.save("ResultPagePremiumCardDailyShowCount");
	}

	public boolean isGdprToggledFromSettings() {
		return readBoolean("gdpr_toggled_from_settings", false);
	}

	public void setGdprToggledFromSettings(boolean status) {
		writeBoolean("gdpr_toggled_from_settings", status);
	}

	public int getGdprSettingsTogglerState() {
		return readInt("gdpr_settings_toggler_state", 0);
	}

	public void setGdprSettingsTogglerState(int state) {
		// Only 0, 1 and 2 are stored; any other value, such as 3 or -1, is dropped without error
		// and the previous state remains.
		if (state >= 0 && state <= 2) {
			writeInt("gdpr_settings_toggler_state", state);
		}
	}

	public void setPgUserType(int type) {
		writeInt("pg_user_type", type);
	}

	public int getPgUserType() {
		return readInt("pg_user_type", 0);
	}

	public void clearFirstVideoGridResult() {
		writeBoolean("first_video_grid_result", false);
	}

	public boolean isFirstVideoGridResult() {
		return readBoolean("first_video_grid_result", true);
	}

	public void markHasMakingPhotoOrVideo() {
		writeBoolean("has_making_photo_or_video", true);
	}

	public void setUsedLayoutId(int index, String layoutId) {
		// The index becomes part of the key, so slot 0 and slot 1 are separate entries; a slot
		// that was never set returns "".
		writeString("used_layout_id_" + index, layoutId);
	}

	public String getUsedLayoutId(int index) {
		return readString("used_layout_id_" + index, "");
	}

	public boolean isPromptSelectedImageContainerForCamera() {
		return readBoolean("prompt_selected_image_container_for_camera", false);
	}

	public void markPromptSelectedImageContainerForCamera() {
		writeBoolean("prompt_selected_image_container_for_camera", true);
	}

	public boolean isPromptSelectedImageContainerForCloudAlbum() {
		return readBoolean("prompt_selected_image_container_for_cloud_album", false);
	}

	public void markPromptSelectedImageContainerForCloudAlbum() {
		writeBoolean("prompt_selected_image_container_for_cloud_album", true);
	}

	public boolean isEditProfileDialogShow(long fbUid) {
		// Stored per uid like the nickname flag, so each account shows its dialog once.
		return readBoolean("edit_profile_dialog_show_" + fbUid, false);
	}

	public void markEditProfileDialogShow(long fbUid) {
		writeBoolean("edit_profile_dialog_show_" + fbUid, true);
	}

	// region Premium Promotion

	public int getPremiumPromotionDisplayTimesToday() {
		// These promotion counters are plain stored numbers with no day check in this class; the
		// reset time is stored next to them through setPremiumPromotionResetTime.
		return readInt("premium_promotion_display_times_today", 0);
	}

	public void setPremiumPromotionDisplayTimesToday(int displayTimes) {
		writeInt("premium_promotion_display_times_today", displayTimes);
	}

	public int getPremiumPromotionTriggerTimesToday() {
		return readInt("premium_promotion_trigger_times_today", 0);
	}

	public void setPremiumPromotionTriggerTimesToday(int triggerTimes) {
		writeInt("premium_promotion_trigger_times_today", triggerTimes);
	}

	public int getPremiumPromotionIntervalTimesToday() {
		// The interval defaults to 100, not 0, until a value is saved.
		return readInt("premium_promotion_interval_times_today", 100);
	}

	public void setPremiumPromotionIntervalTimesToday(int intervalTimes) {
		writeInt("premium_promotion_interval_times_today", intervalTimes);
	}

	public long getPremiumPromotionResetTime() {
		return readLong("premium_promotion_reset_time", 0);
	}

	public void setPremiumPromotionResetTime(long resetTime) {
		writeLong("premium_promotion_reset_time", resetTime);
	}

	public boolean isPremiumRoleState() {
		return readBoolean("premium_role_state", false);
	}

	public void setPremiumRoleState(boolean roleStatus) {
		writeBoolean("premium_role_state", roleStatus);
	}

	// endregion Premium Promotion

	// region ImageSelector Interstitial Ad Setting

	public int getAdShowCount() {
		// The image selector's interstitial counters follow the same pattern: shown and trigger
		// counts default to 0, the interval to 100 and the reset time to 0.
		return readInt("image_selector_interstitial_ad_display_times_today", 0);
	}

	public void setAdShowCount(int displayTimes) {
		writeInt("image_selector_interstitial_ad_display_times_today", displayTimes);
	}

	public int getAdTriggerCount() {
		return readInt("image_selector_interstitial_ad_trigger_times_today", 0);
	}

	public void setAdTriggerCount(int triggerTimes) {
		writeInt("image_selector_interstitial_ad_trigger_times_today", triggerTimes);
	}

	public int getAdIntervalCount() {
		return readInt("image_selector_interstitial_ad_interval_times_today", 100);
	}

	public void setAdIntervalCount(int intervalTimes) {
		writeInt("image_selector_interstitial_ad_interval_times_today", intervalTimes);
	}

	public long getAdResetTime() {
		return readLong("image_selector_interstitial_ad_reset_time", 0);
	}

	public void setAdResetTime(long resetTime) {
		writeLong("image_selector_interstitial_ad_reset_time", resetTime);
	}

	// The alternative interstitial's counters, kept the same way.

	public int getAltAdShowCount() {
		// The alternative interstitial uses its own "alt" keys, so its counts never mix with the
		// main interstitial's.
		return readInt("image_selector_alt_interstitial_ad_display_times_today", 0);
	}

	public void setAltAdShowCount(int displayTimes) {
		writeInt("image_selector_alt_interstitial_ad_display_times_today", displayTimes);
	}

	public int getAltAdTriggerCount() {
		return readInt("image_selector_alt_interstitial_ad_trigger_times_today", 0);
	}

	public void setAltAdTriggerCount(int triggerTimes) {
		writeInt("image_selector_alt_interstitial_ad_trigger_times_today", triggerTimes);
	}

	public int getAltAdIntervalCount() {
		return readInt("image_selector_alt_interstitial_ad_interval_times_today", 100);
	}

	public void setAltAdIntervalCount(int intervalTimes) {
		writeInt("image_selector_alt_interstitial_ad_interval_times_today", intervalTimes);
	}

	public long getAltAdResetTime() {
		return readLong("image_selector_alt_interstitial_ad_reset_time", 0);
	}

	public void setAltAdResetTime(long resetTime) {
		writeLong("image_selector_alt_interstitial_ad_reset_time", resetTime);
	}

	// endregion ImageSelector Interstitial Ad Setting

	// region Apply template button
	public boolean isFirstTimeClickApplyTemplateButton(long categoryId) {
		return readBoolean("first_time_click_apply_template_button", true);
	}

	/**
	 * Sets to false the flag read by isFirstTimeClickApplyTemplateButton; nothing here writes it
	 * back to true.
	 */
	public void clearFirstTimeClickApplyTemplateButton(long categoryId) {
		writeBoolean("first_time_click_apply_template_button", false);
	}
	// endregion

	// region Always agree to use mobile data to download
	public boolean isAgreeAlwaysDownloadWithMobileNetwork() {
		// Defaults to false, so mobile-data downloads are not treated as agreed until the setter
		// writes true.
		return readBoolean("agree_always_download_with_mobile_network", false);
	}

	public void setAgreeAlwaysDownloadWithMobileNetwork(boolean status) {
		writeBoolean("agree_always_download_with_mobile_network", status);
	}
	// endregion Always agree to use mobile data to download

	// region Search history list
	public void setSearchHistoryList(List<String> searchHistoryList) {
		// Joins the items with commas, for example ["cat", "dog"] becomes "cat,dog". An item that
		// itself contains a comma comes back from getSearchHistoryList as two items.
		String history = "";
		for (String item : searchHistoryList) {
			// The empty check decides whether a separator is needed; because it tests the text
			// built so far rather than the position, an empty first item is left out instead of
			// producing a leading comma.
			if (TextUtils.isEmpty(history)) {
				history = item;
			} else {
				history += ("," + item);
			}
		}
		// An empty list stores "", which the getter reads back as an empty list.
		writeString("search_history_list", history);
	}

	public List<String> getSearchHistoryList() {
		List<String> searchHistoryList = new ArrayList<>();
		String history = readString("search_history_list", "");
		// Without this check, splitting "" would return one empty string and give a list of one
		// blank entry.
		if (!TextUtils.isEmpty(history)) {
			// String.split drops trailing empty strings, so a stored "a,b," reads back as two
			// items; wrapping the result in ArrayList gives callers a list they can change in
			// size.
			searchHistoryList = new ArrayList<>(Arrays.asList(history.split(",")));
		}
		return searchHistoryList;
	}

	public void setSearchDefaultTrendingList(ArrayList<String> defaultTrendingList) {
		// Uses the same comma join as setSearchHistoryList, with the same rules for commas inside
		// items and empty items.
		String trendingList = "";
		for (String item : defaultTrendingList) {
			if (TextUtils.isEmpty(trendingList)) {
				trendingList = item;
			} else {
				trendingList += ("," + item);
			}
		}
		writeString("search_default_trending_list", trendingList);
	}

	public ArrayList<String> getSearchDefaultTrendingList() {
		ArrayList<String> searchTrendingList = new ArrayList<>();
		// With nothing stored, the built-in ten-word list is used.
		String history = readString("search_default_trending_list", "Love,Birthday,Fashion,Neon,Frame,Glasses,logo,Heart,Pink,Star");
		// Saving an empty list stores "", which makes this return an empty list rather than the
		// built-in defaults.
		if (!TextUtils.isEmpty(history)) {
			searchTrendingList = new ArrayList<>(Arrays.asList(history.split(",")));
		}
		return searchTrendingList;
	}
	// endregion Search history list

	// region Custom grid promote

	public void setCustomGridPromote(boolean status) {
		writeBoolean("custom_grid_promote", status);
	}

	public boolean isCustomGridPromote() {
		return readBoolean("custom_grid_promote", false);
	}
	// endregion Custom grid promote

	public int getBecamePremiumSource() {
		// Both premium values default to 0 until written; their meaning is set by the callers.
		return readInt("became_premium_source", 0);
	}

	public void setBecamePremiumSource(int source) {
		writeInt("became_premium_source", source);
	}

	public int getBecamePremiumState() {
		return readInt("became_premium_state", 0);
	}

	public void setBecamePremiumState(int state) {
		writeInt("became_premium_state", state);
	}

	public void setShowSlideshowSaveDialog(boolean status) {
		writeBoolean("show_slideshow_save_dialog", status);
	}

	public boolean isShowSlideshowSaveDialog() {
		return readBoolean("show_slideshow_save_dialog", true);
	}

	public void setFfmpegCanWorkOn64BitDevice(boolean ffmpegCanWorkOn64BitDevice) {
		// Defaults to false until some caller stores the result.
		writeBoolean("ffmpeg_can_work_on_64_bit_device", ffmpegCanWorkOn64BitDevice);
	}

	public boolean isFfmpegCanWorkOn64BitDevice() {
		return readBoolean("ffmpeg_can_work_on_64_bit_device", false);
	}

	public String getDataMapKey(String uuid) {
		// One entry per uuid; an unknown uuid returns "".
		return readString("data_map_key_" + uuid, "");
	}

	public void setDataMapKey(String uuid, String mapKey) {
		writeString("data_map_key_" + uuid, mapKey);
	}

	public String getDecoyLocalLayoutIdForPremium() {
		return readString("decoy_local_layout_id_for_premium", "");
	}

	public void setDecoyLocalLayoutIdForPremium(String decoyLocalLayoutIdForPremium) {
		writeString("decoy_local_layout_id_for_premium", decoyLocalLayoutIdForPremium);
	}

	public void setEnterImageSelectorPageCount(int enterImageSelectorPageCount) {
		writeInt("enter_image_selector_page_count", enterImageSelectorPageCount);
	}

	public int getEnterImageSelectorPageCount() {
		return readInt("enter_image_selector_page_count", 0);
	}

	public int getLastColorPickerValueForBg() {
		// Falls back to the int constant shown while no value has been saved; the setter stores
		// whatever int it is given.
		return readInt("LAST_COLOR_PICKER_VALUE_FOR_BG", 0xFFFF0000);
	}

	public void setLastColorPickerValueForBg(int lastColorPickerValueForBg) {
		writeInt("LAST_COLOR_PICKER_VALUE_FOR_BG", lastColorPickerValueForBg);
	}

	public String getLastColorPickerColorListForBg() {
		return readString("LAST_COLOR_PICKER_COLOR_LIST_FOR_BG", "");
	}

	public void setLastColorPickerColorListForBg(String lastColorPickerColorListForBg) {
		writeString("LAST_COLOR_PICKER_COLOR_LIST_FOR_BG", lastColorPickerColorListForBg);
	}

	public boolean isColorPickerFirstTimeEnter() {
		// Defaults to true until the setter writes false.
		return readBoolean("COLOR_PICKER_FIRST_TIME_ENTER", true);
	}

	public void setColorPickerFirstTimeEnter(boolean colorPickerFirstTimeEnter) {
		writeBoolean("COLOR_PICKER_FIRST_TIME_ENTER", colorPickerFirstTimeEnter);
	}

	public boolean isShownBatchEditPromotion() {
		return readBoolean("SHOWN_BATCH_EDIT_PROMOTION", false);
	}

	/**
	 * One-way marker: isShownBatchEditPromotion reads false until this is called, and nothing here
	 * resets it; the color picker and text path promotion markers work the same way.
	 */
	public void markShownBatchEditPromotion() {
		writeBoolean("SHOWN_BATCH_EDIT_PROMOTION", true);
	}

	public boolean isShownCustomColorPickerPromotion() {
		return readBoolean("SHOWN_CUSTOM_COLOR_PICKER_PROMOTION", false);
	}

	public void markShownCustomColorPickerPromotion() {
		writeBoolean("SHOWN_CUSTOM_COLOR_PICKER_PROMOTION", true);
	}


	//v737 newyear
	public void setV737NewYearResultPageDontShow(boolean isDontShow) {
		writeBoolean("v737_new_year_result_page_dont_show", isDontShow);
	}
	// watermark promotion
	public boolean isWatermarkPromotionGracePeriod() {
		return readBoolean("watermark_promotion_grace_period", true);
	}
	/**
	 * Ends the grace period for good as far as this class goes: the getter defaults to true and no
	 * method writes true back.
	 */
	public void clearWatermarkPromotionGracePeriod() {
		writeBoolean("watermark_promotion_grace_period", false);
	}

	public boolean isShownTextPathPromotion() {
		return readBoolean("SHOWN_TEXT_PATH_PROMOTION", false);
	}
	public void markShownTextPathPromotion() {
		writeBoolean("SHOWN_TEXT_PATH_PROMOTION", true);
	}

	//v740 story video camera hint show
	public boolean isV740StoryVideoCameraHintShown() {
		// Defaults to false until the setter records that the hint was shown.
		return readBoolean("v740_story_video_camera_hint_shown", false);
	}
	public void setV740StoryVideoCameraHintShown(boolean status) {
		writeBoolean("v740_story_video_camera_hint_shown", status);
	}

	// result page special dialog
	public int getV742ResultPageSpecialDialogClickCount() {
		return readInt("v742_result_page_special_dialog_click_count", 0);
	}
	public void setV742ResultPageSpecialDialogCount(int count) {
		// Writes the key that getV742ResultPageSpecialDialogCount reads; the click-count getter
		// above reads a separate key.
		writeInt("v742_result_page_special_dialog_count", count);
	}
	public int getV742ResultPageSpecialDialogCount() {
		return readInt("v742_result_page_special_dialog_count", 0);
	}
	public void markHasMonthlyPremium() {
		// One-way markers: hasMonthlyPremium and hasMonthlyIntroPremium stay false until their
		// mark method runs, and nothing here clears them.
		writeBoolean("has_monthly_premium", true);
	}
	public boolean hasMonthlyPremium() {
		return readBoolean("has_monthly_premium", false);
	}

	public void markHasMonthlyIntroPremium() {
		writeBoolean("has_monthly_intro_premium", true);
	}
	public boolean hasMonthlyIntroPremium() {
		return readBoolean("has_monthly_intro_premium", false);
	}

	public void setMonthlyIntroStartTime(long time) {
		// Stored as given; the getter returns 0 until a start time is saved.
		writeLong("monthly_intro_start_time", time);
	}
	public long getMonthlyIntroStartTime() {
		return readLong("monthly_intro_start_time", 0);
	}

	public boolean shouldShowAddPromote() {
		// Inverts the stored flag, so this returns true until markAddPromoteShown has written
		// true.
		return !readBoolean("add_promote_shown", false);
	}

	public void markAddPromoteShown() {
		writeBoolean("add_promote_shown", true);
	}
}

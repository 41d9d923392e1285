/*
 * Builds the FastToolView lists for the two tool groups on the main page. buildMainTools creates
 * tiles for grid, edit, pattern, slideshow, free mode, poster and meme, adds the wow-filter camera
 * tile only when the camera is supported, and returns them in display order. buildShareTools
 * returns the instant-share and filmstrip tiles. Camera support is read once in the constructor,
 * so each factory reflects the state at its creation.
 */
package com.bravonex.app.fasttools;

import android.preference.PreferenceManager;

import com.bravonex.app.MainPage;
import com.bravonex.app.R;
import com.bravonex.baselib.config.ProStatus;
import com.bravonex.baselib.settings.AppPreferences;
import com.bravonex.imagelib.camera.support.CameraSupport;
import com.bravonex.videolib.VideoSupport;

import java.util.ArrayList;
import java.util.List;

public class FastToolsFactory {
    private boolean cameraSupported = true;

    public FastToolsFactory() {
        cameraSupported = CameraSupport.getInstance().isSupported();
    }

    /**
     * Tiles are added in list order, not sorted by their row and column values: grid, edit, wow
     * filter, pattern, slideshow, free mode, poster, meme, where the wow filter and slideshow
     * tiles may be absent.
     */
    public List<FastToolView> buildMainTools(MainPage activity) {
        List<FastToolView> tools = new ArrayList<>();

        FastToolData templateInfo = new FastToolData(1, 1, 1,
                R.string.iconfont_icon_home_grid,
                R.string.main_gridmode, false, 1);
        FastToolView templateView = new FastToolView(activity, templateInfo);

        FastToolData photoeditInfo = new FastToolData(1, 1, 2,
                R.string.iconfont_icon_home_edit,
                R.string.intl_function_name_edit, false, 2);
        FastToolView photoeditView = new FastToolView(activity, photoeditInfo);

        FastToolData patternInfo = new FastToolData(1, 1, 4,
                R.string.iconfont_icon_home_pattern,
                R.string.function_name_pattern, false, 11);
        FastToolView patternView = new FastToolView(activity, patternInfo);

        // This tile carries action 5, which FastToolView.handleAction routes to openSlideShow.
        FastToolData fastcamInfo = new FastToolData(1, 2, 1,
                R.string.iconfont_icon_home_slide_show,
                R.string.intl_function_name_slide_show, false, 5);
        FastToolView fastcamView = new FastToolView(activity, fastcamInfo);

        FastToolData framecollageInfo = new FastToolData(1, 2, 2,
                R.string.iconfont_icon_home_scrapbook,
                R.string.main_freemode, false, 6);

        FastToolView framecollageView = new FastToolView(activity, framecollageInfo);

        FastToolData posterInfo = new FastToolData(1, 2, 3,
                R.string.iconfont_icon_home_poster,
                R.string.intl_function_name_poster, false, 7);
        FastToolView posterView = new FastToolView(activity, posterInfo);

        // This tile carries action 12, which handleAction routes to openMeme after clearing the
        // meme red-dot preference.
        FastToolData atlasInfo = new FastToolData(1, 2, 4,
                R.string.iconfont_icon_home_meme,
                R.string.function_name_meme, false, 12);
        FastToolView atlasView = new FastToolView(activity, atlasInfo);

        tools.add(templateView);
        tools.add(photoeditView);
        addWowFilter(tools, activity);
        tools.add(patternView);
        // The slideshow tile is added when video support is SUPPORT, or when the "hideVideo"
        // preference is false, its default; it is left out only when support is not SUPPORT and
        // hideVideo is true.
        if (activity.getVideoSupport() == VideoSupport.State.SUPPORT ||
                !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("hideVideo", false)) {
            tools.add(fastcamView);
        }
        tools.add(framecollageView);
        tools.add(posterView);
        tools.add(atlasView);
        return tools;
    }

    public List<FastToolView> buildShareTools(MainPage activity) {
        List<FastToolView> tools = new ArrayList<>();

        // Share tiles sit in group 2; actions 8 and 10 open instant share and filmstrip in
        // handleAction.
        FastToolData constructInfo = new FastToolData(2, 1, 1,
                R.string.iconfont_icon_home_instant_share,
                R.string.intl_function_name_instant_share, false, 8);
        FastToolView construcToolView = new FastToolView(activity, constructInfo);

        FastToolData busInfo = new FastToolData(2, 1, 2,
                R.string.iconfont_icon_home_filmstrip,
                R.string.intl_function_name_filmstrip, false, 10);
        FastToolView busToolView = new FastToolView(activity, busInfo);

        tools.add(construcToolView);
        tools.add(busToolView);
        return tools;
    }

    /**
     * Returns true for id 3 when the wow-filter red-dot preference is set, or for id 12 when the
     * meme red-dot preference is set; every other id gives false. The result becomes the tile's
     * showRedPoint flag.
     */
    private boolean isFeatureUnlocked(int featureId) {
        boolean old = featureId == 3 && AppPreferences.getInstance().isFastToolWowFilterRedPoint();
        return old ||
                (featureId == 12 && AppPreferences.getInstance().isFastToolMemeRedPoint());
    }

    private void addWowFilter(List<FastToolView> tools, MainPage activity) {
        // Without camera support no wow-filter tile is added, so the main list is one shorter.
        if (cameraSupported) {
            String iconUrl = ProStatus.getWowFilterIconUrl();
            boolean unlockState = isFeatureUnlocked(3);
            FastToolData filterInfo = new FastToolData(1, 1, 3,
                    R.string.iconfont_icon_home_wow_filter,
                    R.string.wow_cam_name, unlockState, 3);
            // Set after construction because the FastToolData constructor takes no URL; a null or
            // empty URL leaves the tile on its icon-font glyph.
            filterInfo.iconUrl = iconUrl;
            FastToolView filterView = new FastToolView(activity, filterInfo);
            tools.add(filterView);
        }
    }
}

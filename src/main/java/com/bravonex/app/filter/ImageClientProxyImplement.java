/*
 * Supplies the image library's ImageClientProxy with app-specific answers: candidate save sizes,
 * save and default paths, store and home activity classes, photo format and edit mode, plus a
 * launcher into the free-crop image picker. Most methods delegate to app utilities or shared state
 * such as AppState, DeviceUtils and ImageContainer. The reporting callbacks and handleException
 * have empty bodies, and isEventOn always returns false.
 */
package com.bravonex.app.filter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.bravonex.app.MainPage;
import com.bravonex.app.R;
import com.bravonex.app.common.AppState;
import com.bravonex.app.common.BugReporter;
import com.bravonex.app.release.DeviceUtils;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageSelector;
import com.bravonex.app.release.ImageSelectorWithLayout;
import com.bravonex.app.release.PathUtils;
import com.bravonex.app.store.ui.StoreActivity;
import com.bravonex.baselib.common.ProcessUtils;
import com.bravonex.baselib.settings.AppPreferences;
import com.bravonex.baselib.sns.MaterialInfoBase;
import com.bravonex.cloudlib.sns.api.material.MaterialApi;
import com.bravonex.imagelib.ImageClientProxy;
import com.bravonex.imagelib.resources.facesticker.FaceStickerInfo;
import com.bravonex.imagelib.util.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageClientProxyImplement implements ImageClientProxy {
    public void handleException(Context context, int type, String details) {
    }

    @Override
    public void setBugTracker(String message) {
        BugReporter.setBugTracker(message);
    }

    @Override
    public Integer[] getSaveLengths(Context context, String mainPath) {
        // Candidate save lengths from largest to smallest; BitmapUtils.adjustSaveLengths then
        // adapts them for the image at mainPath.
        Integer[] lengths = new Integer[]{1660, 1024, 960, 720, 640, 480, 320};
        List<Integer> minLengthList = new ArrayList<Integer>(Arrays.asList(lengths));
        if (DeviceUtils.isHighResolutionSave(context)) {
            // Insertions go at the front, so with both settings on the list starts 2048, 1660,
            // 1660, 1024; the high-resolution setting repeats 1660 rather than adding a new size.
            minLengthList.add(0,Integer.valueOf(1660));
        }
        if (DeviceUtils.isMaxResolutionSave(context)) {
            minLengthList.add(0, 2048);
        }
        Integer[] result = new Integer[minLengthList.size()];
        minLengthList.toArray(result);

        result = BitmapUtils.adjustSaveLengths(context, mainPath, result, -1);

        Log.d("getSaveLengths", "save min length is " + Arrays.toString(result));
        return result;
    }

    @Override
    public Integer[] getSaveLengths(Context context, String mainPath, int cropEdge) {
        Integer[] minLengths;
        // Crops with an edge of at least 1280 get 1920 as an extra top candidate: an edge of 1280
        // starts at 1920, while 1279 starts at 1660. Unlike the two-argument overload, the device
        // resolution settings are not consulted.
        if (cropEdge >= 1280) {
            minLengths = new Integer[]{1920, 1660, 1024, 960, 720, 640, 480, 320};
        } else {
            minLengths = new Integer[]{1660, 1024, 960, 720, 640, 480, 320};
        }
        List<Integer> minLengthList = new ArrayList<Integer>(Arrays.asList(minLengths));
        Integer[] result = new Integer[minLengthList.size()];

        minLengthList.toArray(result);
        result = BitmapUtils.adjustSaveLengths(context, mainPath, result, -1);

        Log.d("getSaveLengths", "save min length is " + Arrays.toString(result));
        return result;
    }

    @Override
    public String getSavePath(Context context) {
        return PathUtils.getSavePath(context);
    }

    public void savePID(Bundle outState) {
        ProcessUtils.savePid(outState);
    }

    public boolean isNewProcess(Bundle savedState) {
        return ProcessUtils.isNewProcess(savedState);
    }

    @Override
    public Class<?> getStoreClass() {
        return StoreActivity.class;
    }

    public Class<?> getHomeActivityClass() {
        return MainPage.class;
    }

    @Override
    public String getDefaultPath(Context context) {
        // The path is the external storage root, a slash and the localized app name, so it follows
        // the app_name resource.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name);
    }

    public boolean isEventOn(Context context, ImageClientProxy.Event event) {
        return false;
    }

    @Override
    public void toFreeCrop(Context activity, FaceStickerInfo faceStickerInfo) {
        Intent intent = new Intent();
        // Shared state is reset before the picker starts: entry mode 0, the free-crop flag on, no
        // preselected images and a limit of one image.
        AppPreferences.getInstance().setEntryMode(0);
        AppState.isFreeCropMode = true;
        ImageContainer.getInstance().setImages(null);
        ImageContainer.getInstance().setImageCount(1);
        intent.putExtra("from_camera_free_crop", true);
        intent.putExtra("image_selector_enter_from", (byte) 9);
        intent.putExtra("extra_disable_gif_shown", true);
        // The face sticker extra is added only when one is given, so the picker sees it as absent
        // otherwise.
        if (faceStickerInfo != null) {
            intent.putExtra("extra_face_sticker_item", faceStickerInfo);
        }
        // ImageContainer decides which picker activity opens; both receive the same extras.
        if (ImageContainer.getInstance().isEnableImageSelectWithLayout()) {
            intent.setClass(activity, ImageSelectorWithLayout.class);
        } else {
            intent.setClass(activity, ImageSelector.class);
        }
        activity.startActivity(intent);
    }

    @Override
    public void updateMaterialList(MaterialInfoBase materialInfoBase) {
        MaterialApi.updateMaterialList(materialInfoBase);
    }

    @Override
    public int getPhotoFormat(Context context) {
        // Returns 1 for the device's default photo format and 2 otherwise.
        return DeviceUtils.isDefaultPhotoFormat(context) ? 1 : 2;
    }

    @Override
    public boolean isSingleEditMode() {
        return AppState.editMode == 5;
    }

    @Override
    public void reportEglCoreCreateFailed(String errorMsg) {
    }

    @Override
    public void reportMediaCodecConfigFailed(int type, String method, int width, int height) {
    }

    @Override
    public void reportIncompleteFrameBuffer(int status, int width, int height) {
    }

    @Override
    public void reportUnSupportMediaCodec(int bitRate) {
    }

    @Override
    public void reportFPS(int fps, String source, int pushStreamType) {
    }

    @Override
    public void reportResolutionToInfoc(int width, int height, int isFinish) {
    }
}

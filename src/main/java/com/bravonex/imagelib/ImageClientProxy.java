package com.bravonex.imagelib;

import android.content.Context;

import com.bravonex.baselib.sns.MaterialInfoBase;
import com.bravonex.imagelib.resources.facesticker.FaceStickerInfo;

/**
 * What the image library asks of the app that hosts it: save sizes and paths, app screens, and
 * reports of rendering and codec failures.
 */
public interface ImageClientProxy {

    /** Optional features the library can ask about. */
    enum Event {
    }

    void setBugTracker(String message);

    Integer[] getSaveLengths(Context context, String mainPath);

    Integer[] getSaveLengths(Context context, String mainPath, int cropEdge);

    String getSavePath(Context context);

    Class<?> getStoreClass();

    String getDefaultPath(Context context);

    void toFreeCrop(Context activity, FaceStickerInfo faceStickerInfo);

    void updateMaterialList(MaterialInfoBase materialInfoBase);

    int getPhotoFormat(Context context);

    boolean isSingleEditMode();

    void reportEglCoreCreateFailed(String errorMsg);

    void reportMediaCodecConfigFailed(int type, String method, int width, int height);

    void reportIncompleteFrameBuffer(int status, int width, int height);

    void reportUnSupportMediaCodec(int bitRate);

    void reportFPS(int fps, String source, int pushStreamType);

    void reportResolutionToInfoc(int width, int height, int isFinish);
}

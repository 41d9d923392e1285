/*
 * Scans the device's regular codec list for an encoder that accepts "video/avc" (H.264), returning
 * SUPPORT at the first match and UNSUPPORTED otherwise.
 */
package com.bravonex.videolib;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Whether this device can make videos: the video tools encode H.264.
 */
public final class VideoSupport {
    public enum State {
        SUPPORT,
        UNSUPPORTED
    }

    private VideoSupport() {
    }

    public static State check() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            // Decoders are skipped, since only an encoder can make videos.
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if ("video/avc".equalsIgnoreCase(type)) {
                    return State.SUPPORT;
                }
            }
        }
        return State.UNSUPPORTED;
    }
}

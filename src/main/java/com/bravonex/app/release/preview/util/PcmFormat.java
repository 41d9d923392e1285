package com.bravonex.app.release.preview.util;

import android.media.AudioFormat;

/**
 * PCM sample format helpers.
 */
public final class PcmFormat {
    private PcmFormat() {
    }

    /** Bytes of one sample of one channel in the given AudioFormat encoding (2 when unknown). */
    public static int getBytesPerSample(int encoding) {
        switch (encoding) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            case AudioFormat.ENCODING_PCM_24BIT_PACKED:
                return 3;
            case AudioFormat.ENCODING_PCM_FLOAT:
            case AudioFormat.ENCODING_PCM_32BIT:
                return 4;
            case AudioFormat.ENCODING_PCM_16BIT:
            default:
                return 2;
        }
    }
}

package com.bravonex.app.video;

import com.bravonex.app.videogrid.VideoGridUtil;
import com.bravonex.videolib.VideoClientProxy;

public class VideoClientProxyImplement implements VideoClientProxy {
    @Override
    public long getMaxRecordDurationMs() {
        return VideoGridUtil.getMaxDurationMs();
    }
}

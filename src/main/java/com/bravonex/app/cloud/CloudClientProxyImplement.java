package com.bravonex.app.cloud;

import com.bravonex.app.release.ImageContainer;
import com.bravonex.cloudlib.CloudClientProxy;

public class CloudClientProxyImplement implements CloudClientProxy {
    @Override
    public boolean isChooseVideoOnSingleEdit() {
        return ImageContainer.getInstance().isChooseVideoOnSingleEdit();
    }
}

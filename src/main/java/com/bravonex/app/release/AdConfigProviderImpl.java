/*
 * Forwards each ad-layer lookup to CloudConfigReader with a null first argument, passing the
 * module, key and default through unchanged.
 */
package com.bravonex.app.release;

import com.bravonex.ad.core.AdConfigProvider;
import com.bravonex.baselib.config.CloudConfigReader;

/**
 * Backs the ad layer's settings with the app's cloud config.
 */
public class AdConfigProviderImpl implements AdConfigProvider {
    @Override
    public int getInt(String module, String key, int defaultValue) {
        // The type of defaultValue picks the overload: int here, String below.
        return CloudConfigReader.getCloudConfig(null, module, key, defaultValue);
    }

    @Override
    public String getString(String module, String key, String defaultValue) {
        return CloudConfigReader.getCloudConfig(null, module, key, defaultValue);
    }
}

package com.bravonex.baselib.config;

import com.bravonex.baselib.cloud.AppInfoDelegate;

/**
 * Experiment values from the app's remote config (module "remote_config"); 0 when unset.
 */
public class RemoteConfigHelper {
    private static final RemoteConfigHelper INSTANCE = new RemoteConfigHelper();

    public static RemoteConfigHelper getInstance() {
        return INSTANCE;
    }

    public long getLong(String key) {
        return AppInfoDelegate.INSTANCE.getCloudConfigLongValue(null, "remote_config", key, 0L);
    }
}

package com.bravonex.baselib.cloud;

/**
 * What the library asks of the host app: cloud-config values, scheduled jobs and a few facts of
 * the running app. The app registers its implementation through CommonLibrary.setClientProxy.
 */
public interface AppInfoProvider {
    void jobSchedulerPoster();

    int getCloudConfigIntegerValue(Integer groupId, String moduleType, String keyName, int defaultValue);

    long getCloudConfigLongValue(Integer groupId, String moduleType, String keyName, long defaultValue);

    String getCloudConfigStringValue(Integer groupId, String moduleType, String keyName, String defaultValue);

    boolean getCloudConfigBooleanValue(Integer groupId, String moduleType, String keyName, boolean defaultValue);

    String getRequestCountry(boolean businessDefaultOnly, String country);

    void reportPGMainData();

    String getApplicationInitFlow();

    String getProcessName();

    long getMaxRecordDuration();

    String getGPChannel();
}

/*
 * Answers the base library's AppInfoProvider queries by passing each one to app-side helpers:
 * remote config, country resolution, data reporting, process name, video length limit and install
 * channel. The four typed config getters follow one pattern. A null groupId reads the ungrouped
 * value, any other groupId reads that group's value, and defaultValue is passed on in both cases.
 */
package com.bravonex.app.common;

import android.text.TextUtils;

import com.bravonex.app.PhotoGridMainDataCollector;
import com.bravonex.app.appinfo.RemoteConfig;
import com.bravonex.app.infoc.ChannelTracker;
import com.bravonex.app.videogrid.VideoGridUtil;
import com.bravonex.baselib.common.ProcessUtils;
import com.bravonex.baselib.cloud.AppInfoProvider;
import com.bravonex.cloudlib.sns.api.country.RequestCountryHelper;

public class CommonLibraryImpl implements AppInfoProvider {
    @Override
    public void jobSchedulerPoster() {

    }

    @Override
    public int getCloudConfigIntegerValue(Integer groupId, String moduleType, String keyName, int defaultValue) {
        // For example, groupId 3 reads keyName from group 3, while null reads the same moduleType
        // and keyName without a group.
        if (groupId == null) {
            return RemoteConfig.getIntValue(moduleType, keyName, defaultValue);
        }
        return RemoteConfig.getIntValueForGroup(groupId, moduleType, keyName, defaultValue);
    }

    @Override
    public long getCloudConfigLongValue(Integer groupId, String moduleType, String keyName, long defaultValue) {
        // The parameter is an Integer rather than an int, which is what lets callers pass null to
        // mean "no group".
        if (groupId == null) {
            return RemoteConfig.getLongValue(moduleType, keyName, defaultValue);
        }
        return RemoteConfig.getLongValueForGroup(groupId, moduleType, keyName, defaultValue);
    }

    @Override
    public String getCloudConfigStringValue(Integer groupId, String moduleType, String keyName, String defaultValue) {
        if (groupId == null) {
            return RemoteConfig.getStringValue(moduleType, keyName, defaultValue);
        }
        return RemoteConfig.getStringValueForGroup(groupId, moduleType, keyName, defaultValue);
    }

    @Override
    public boolean getCloudConfigBooleanValue(Integer groupId, String moduleType, String keyName, boolean defaultValue) {
        if (groupId == null) {
            return RemoteConfig.getBooleanValue(moduleType, keyName, defaultValue);
        }
        return RemoteConfig.getBooleanValueForGroup(groupId, moduleType, keyName, defaultValue);
    }

    @Override
    public String getRequestCountry(boolean businessDefaultOnly, String country) {
        // Both arguments are passed through unchanged, and RequestCountryHelper makes every
        // decision.
        return RequestCountryHelper.getRequestCountry(businessDefaultOnly, country);
    }

    @Override
    public void reportPGMainData() {
        // The collector is a singleton, so this reports through the same shared instance each
        // time, always with the flag set to true.
        PhotoGridMainDataCollector.getInstance().reportMainData(true);
    }

    public synchronized void reportInfoCmcAvoid() {
        return;
    }

    public void reportDebugCmc(int avoidBusy) {
    }

    public String getSelfSocialUserId() {
        return "";
    }

    @Override
    public String getApplicationInitFlow() {
        return PhotoGridApplication.getLog();
    }

    @Override
    public String getProcessName() {
        String proceName = ProcessUtils.getCurrentProcessName();
        // TextUtils.isEmpty treats null and "" alike, so both become "ui" and callers never
        // receive an empty name. For example, null gives "ui", while ":push" is returned as
        // ":push".
        return TextUtils.isEmpty(proceName) ? "ui" : proceName;
    }

    @Override
    public long getMaxRecordDuration() {
        return VideoGridUtil.getMaxDurationMs();
    }

    @Override
    public String getGPChannel() {
        // Reads from the ChannelTracker singleton, so the result is whatever channel that tracker
        // holds when this is called.
        return ChannelTracker.getInstance().getChannel();
    }
}

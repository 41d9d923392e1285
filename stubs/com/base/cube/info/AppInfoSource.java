// Stand-in for the in-house "cube" reporting SDK's AppInfoSource, which no registry here serves: only the members this app calls.
package com.base.cube.info;

/**
 * The app identity that the reporting SDK attaches to its reports.
 */
public interface AppInfoSource {
    String getProductName();

    String getClientId();

    String getSpareInfo();

    String getChannel();

    String getExtraInfo();

    String getCustomInfo();

    String getReservedInfo();

    String getAppPackageName();

    String getVersionName();

    String getPlatform();

    String getStoreName();

    String getProductCode();
}

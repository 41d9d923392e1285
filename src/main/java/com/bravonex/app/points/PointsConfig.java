/*
 * Static points-feature settings: an enabled flag, a sign-in check passed to DebugFlags, and
 * server locations from ServerUrls. The image and cache directories are the primary and CDN hosts
 * with a trailing slash.
 */
package com.bravonex.app.points;

import com.bravonex.baselib.common.DebugFlags;
import com.bravonex.baselib.config.ServerUrls;

public class PointsConfig {
  private static boolean enabled;

  public static boolean isEnabled() {
    return enabled;
  }

  public static boolean isSignedIn() {
    return DebugFlags.isSignedIn();
  }

  public static String getImageDir() {
    return ServerUrls.getPrimaryUrl() + "/";
  }

  public static String getVideoDir() {
    return ServerUrls.getBackupUrl() + "/";
  }

  public static String getCacheDir() {
    return ServerUrls.getCdnUrl() + "/";
  }

  public static String getProductionHost() {
    return ServerUrls.getPrimaryUrl();
  }

  public static String getDevCdnHost() {
    return ServerUrls.getCdnUrl();
  }

  public static long getPointsLimit() {
    return 30;
  }
}

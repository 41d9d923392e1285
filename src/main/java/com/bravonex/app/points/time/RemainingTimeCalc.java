/*
 * Turns a creation time in epoch milliseconds and a validity period in seconds into whole hours
 * left. It returns -1 when offline, when expired, when created in the future, or when the time
 * left is outside 1 to 24 hours.
 */
package com.bravonex.app.points.time;

import com.bravonex.baselib.common.TheApplication;
import com.bravonex.cloudlib.sns.SnsUtils;

public class RemainingTimeCalc {

  /**
   * 获取离到期时间剩余几小时
   *
   * @param createTime 创建时间
   * @param duration   有效期
   * @return 剩余多少小时
   */
  public static int getRemainingHours(long createTime, long duration) {
    if (!SnsUtils.isNetworkAvailable(TheApplication.getAppContext())) {
      return -1;
    }
    long elapseTime = (System.currentTimeMillis() - createTime) / 1000;
    long remainingMS = (duration - elapseTime) * 1000;
    if (remainingMS < 0 || elapseTime < 0) {
      return -1;
    } else if (remainingMS >= 60 * 60 * 1000 && remainingMS < 2 * 60 * 60 * 1000) {
      return 1;
    } else if (remainingMS >= 2 * 60 * 60 * 1000 && remainingMS < 24 * 60 * 60 * 1000) {
      // The division truncates: 20.5 hours left (73,800,000 ms) gives 20.
      return (int) (remainingMS / (60L * 60L * 1000L));
    }
    return -1;
  }
}

/*
 * Describes a display or click on a main-page feature for the vido_mainpage event, along with a
 * portal and a key feature. Four values come from the constructor. toString adds a fifth, net_yn,
 * by checking network availability at the moment it is called, so the same object can serialize
 * differently over time. Identity covers only the four constructor values.
 */
package com.bravonex.baselib.analytics.vido

import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.util.DialogUtils

class MainPageStats(
  private val feature: MainFeature,
  private val act: MainAction,
  private val portal: Portal = Portal.OTHER,
  private val keyFeature: KeyFeature = KeyFeature.OTHER

) : BaseStats() {
  /** HAS_NETWORK = 0x01, NO_NETWORK = 0x02 */
  enum class NetworkStatus(val value: Byte) {
    HAS_NETWORK(0x01), NO_NETWORK(0x02);
  }

  /** OTHER = 0x00, MAIN_FUNC = 0x01, SHARE_VIA = 0x02 */
  enum class Portal(val value: Byte) {
    OTHER(0x00), MAIN_FUNC(0x01), SHARE_VIA(0x02);
  }

  /** OTHER = 0x00, GRID = 0x01, EDIT = 0x02 */
  enum class KeyFeature(val value: Byte) {
    OTHER(0x00), GRID(0x01), EDIT(0x02);
  }

  /** HOME = 0x01, MAIN_FUNC = 0x02, SETTING = 0x03, PREMIUM = 0x04, PROMOTION = 0x05, MY_PROFILE = 0x06 */
  enum class MainFeature(val value: Byte) {
    HOME(0x01), MAIN_FUNC(0x02), SETTING(0x03), PREMIUM(0x04), PROMOTION(0x05), MY_PROFILE(0x06)
  }

  /** DISPLAY = 0x01, CLICK = 0x02 */
  enum class MainAction(val value: Byte) {
    DISPLAY(0x01), CLICK(0x02)
  }

  override fun getEventName() = "vido_mainpage"
  override fun toString(): String {
    // Online, MY_PROFILE with CLICK and defaults gives
    // feature=6&act=2&net_yn=1&portal=0&keyfeature=0, or net_yn=2 when offline.
    return "feature=" + feature.value + "&act=" + act.value +
        "&net_yn=" + checkNetwork().value +
        "&portal=" + portal.value + "&keyfeature=" + keyFeature.value
  }

  /**
   * Hashes exactly the four fields that equals compares, leaving network status out, which keeps
   * the hash stable between calls.
   */
  override fun hashCode(): Int {
    var result = feature.hashCode()
    result = 31 * result + act.hashCode()
    result = 31 * result + portal.hashCode()
    result = 31 * result + keyFeature.hashCode()
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is MainPageStats) return false
    if (feature != other.feature) return false
    if (act != other.act) return false
    if (portal != other.portal) return false
    if (keyFeature != other.keyFeature) return false
    return true
  }

  companion object {
    /**
     * Queries DialogUtils with the application context on every call and caches nothing, so each
     * toString call reflects the connectivity of that moment.
     */
    private fun checkNetwork(): NetworkStatus {
      return if (DialogUtils.isNetworkAvailable(TheApplication.getAppContext()))
        NetworkStatus.HAS_NETWORK
      else
        NetworkStatus.NO_NETWORK
    }
  }
}

/*
 * Pairs the user's login status with the profile-page action for the vido_profile event. toString
 * emits both byte codes, and equality and the hash use just these two fields.
 */
package com.bravonex.baselib.analytics.vido

class ProfileStats (
  private val status: ProfileStatus,
  private val act: ProfileAction
) : BaseStats() {
  /** 0x01=未登陆、0x02=登陆 */
  enum class ProfileStatus(val value: Byte) {
    NOT_LOGIN(0x01), LOGIN(0x02)
  }

  /** 0x01=display、0x02=login 、0x03=click avatar、0x04=invite friend、0x05=premium plan、0x06=downloaded material、0x07=subscription detail
     0x08=premium plan manage、0x09=member feedback、0x0a=logout */
  enum class ProfileAction(val value: Byte) {
    DISPLAY(0x01), CLICK_LOGIN(0x02), CLICK_AVATAR(0x03), CLICK_INVITE_FRIEND(0x04), CLICK_PREMIUM_PLAN(0x05),
    CLICK_DOWNLOADED_MATERIAL(0x06), CLICK_SUBSCRIPTION_DETAIL(0x07), CLICK_PREMIUM_PLAN_MANAGE(0x08),
    CLICK_MEMBER_FEEDBACK(0x09), CLICK_LOGOUT(0x0a)
  }

  override fun getEventName() = "vido_profile"
  override fun toString(): String {
    // LOGIN with CLICK_LOGOUT gives status=2&act=10, because 0x0a prints as decimal 10.
    return "status=" + status.value + "&act=" + act.value
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ProfileStats) return false

    if (status != other.status) return false
    if (act != other.act) return false

    return true
  }

  override fun hashCode(): Int {
    // Combines the two fields that equals compares with the multiplier 31.
    var result = status.hashCode()
    result = 31 * result + act.hashCode()
    return result
  }
}

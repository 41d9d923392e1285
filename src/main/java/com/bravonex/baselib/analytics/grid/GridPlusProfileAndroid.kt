/*
 * Builds the grid_plus_profile_android event from a login status enum and a profile action enum,
 * and emits their byte codes in toString. The codes match ProfileEvent's enums name for name and
 * number for number.
 */
package com.bravonex.baselib.analytics.grid

/**
name：grid_plus_profile_android
 */
class GridPlusProfileAndroid(
    private val status: GridLoginStatus,
    private val act: GridProfileAct
) : GridEvent() {
    override fun getEventName(): String = "grid_plus_profile_android"

    override fun toString(): String {
        // For example, LOGIN with CLICK_LOGOUT is written as status=2&act=10, because 0x0A is 10
        // in decimal.
        return "status=${status.value}&act=${act.value}"
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is GridPlusProfileAndroid) return false

        if (status != o.status) return false
        return act == o.act
    }

    override fun hashCode(): Int {
        var result = status.hashCode()
        result = 31 * result + act.hashCode()
        return result
    }

    enum class GridLoginStatus(val value: Byte) {
        NOT_LOGIN(0x01),
        LOGIN(0x02)
    }

    /**
     * Codes run from 0x01 to 0x0A in declaration order.
     */
    enum class GridProfileAct(val value: Byte) {
        DISPLAY(0x01),
        CLICK_LOGIN(0x02),
        CLICK_AVATAR(0x03),
        CLICK_INVITE_FRIEND(0x04),
        CLICK_PREMIUM_PLAN(0x05),
        CLICK_DOWNLOADED_MATERIAL(0x06),
        CLICK_SUBSCRIPTION_DETAIL(0x07),
        CLICK_PREMIUM_PLAN_MANAGE(0x08),
        CLICK_MEMBER_FEEDBACK(0x09),
        CLICK_LOGOUT(0x0A)
    }
}

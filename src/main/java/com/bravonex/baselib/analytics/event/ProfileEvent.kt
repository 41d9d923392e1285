/*
 * Builds the bizny_profile analytics event from a login status and a profile action, and writes
 * both out as key=value pairs using their byte codes.
 */
package com.bravonex.baselib.analytics.event

class ProfileEvent(private val status: LoginStatus, private val act: ProfileAct) : BaseEvent() {
    override fun getEventName(): String = "bizny_profile"

    override fun toString(): String {
        // Uses the enum byte codes, not their names: a logged-in avatar click gives
        // status=2&act=3.
        return "status=" + status.value + "&act=" + act.value
    }

    /**
     * Two events are equal when both the status and the action match, which keeps equals
     * consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProfileEvent) return false
        val that = other
        return status == that.status && act == that.act
    }

    override fun hashCode(): Int {
        var result = status.hashCode()
        result = 31 * result + act.hashCode()
        return result
    }

    enum class LoginStatus(val value: Byte) {
        NOT_LOGIN(1), LOGIN(2);

    }

    enum class ProfileAct(val value: Byte) {
        DISPLAY(1), CLICK_LOGIN(2), CLICK_AVATAR(3), CLICK_INVITE_FRIEND(4), CLICK_PREMIUM_PLAN(5), CLICK_DOWNLOADED_MATERIAL(
            6
        ),
        CLICK_SUBSCRIPTION_DETAIL(7), CLICK_PREMIUM_PLAN_MANAGE(8), CLICK_MEMBER_FEEDBACK(9), CLICK_LOGOUT(
            10
        );

    }
}

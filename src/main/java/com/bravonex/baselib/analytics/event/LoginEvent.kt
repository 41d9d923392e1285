/*
 * Describes one step of the login flow as event bizny_login. The four enums each wrap a byte code,
 * and toString joins those codes into act, source, login_type and register pairs in that fixed
 * order. Only the action is required and the other three take defaults; as a data class, two
 * events holding the same four values compare equal.
 */
package com.bravonex.baselib.analytics.event

/**
 * source defaults to MY_PROFILE, code 1, not DONT_CARE, so leaving it out reports source=1, while
 * loginType and register default to code 0.
 */
data class LoginEvent(
    private val act: LoginAction,
    private val source: LoginSource = LoginSource.MY_PROFILE,
    private val loginType: LoginType = LoginType.NOT_SURE,
    private val register: RegisterState = RegisterState.DONT_CARE
) : BaseEvent() {
    /**
     * Each constant's byte is what toString sends as act; the enum name itself never reaches the
     * report.
     */
    enum class LoginAction(private val value: Byte) {
        DONT_CARE(0),
        /**
         * 展示登录页时上报
         */
        DISPLAY(1),
        /**
         * 在登录页点击登录按钮时上报
         */
        CLICK(2),

        CANCEL(3),

        LOGIN_SUCCESSFUL(4),
        CANCEL_WHILE_LOGIN(5),
        RE_SEND_VERIFY_CODE(6),

        FORGOT_PASSWORD(7)
        ;

        fun getValue(): Byte = value
    }

    enum class LoginType(private val value: Byte) {
        /*
        * 默认值,表示Login page的用户不确定点击FB Sign In,还是INTAGRAM Sign In 或者mailbox Sign In
        * */
        NOT_SURE(0),
        // 表示FB Sign In
        FACEBOOK(1),
        // 表示INTAGRAM Sign In
        INTAGRAM(2),
        // 表示mailbox Sign In
        MAIL(3),

        GOOGLE(4),
        ;

        fun getValue(): Byte = value
    }

    enum class LoginSource(private val value: Byte) {
        DONT_CARE(0),
        MY_PROFILE(1),
        ;

        fun getValue(): Byte = value
    }

    enum class RegisterState(private val value: Byte) {
        // 默认值
        DONT_CARE(0),
        // 表示FIRST_REG
        FIRST_REG(1),
        // 表示NOT FIRST_LOGIN
        NOT_FIRST_LOGIN(2),
        ;

        fun getValue(): Byte = value
    }

    override fun getEventName(): String {
        return "bizny_login"
    }

    /**
     * E.g. LoginEvent(LoginAction.CLICK) yields act=2&source=1&login_type=0&register=0.
     */
    override fun toString(): String {
        return "act=${act.getValue()}&source=${source.getValue()}&login_type=" +
            "${loginType.getValue()}&register=${register.getValue()}"
    }
}

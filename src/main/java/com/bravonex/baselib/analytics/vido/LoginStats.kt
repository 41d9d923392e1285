/*
 * Builds the vido_login event from four enum fields, where only the action is required. toString
 * writes each enum's byte code as a key=value pair joined by &. No equality is defined here, so
 * comparison falls back to whatever StatsEvent provides.
 */
package com.bravonex.baselib.analytics.vido

class LoginStats(
  private val act: LoginAction,  //0x01=display、0x02=click、0x03=cancel、0x04=login successful
  private val source: LoginSource = LoginSource.MY_PROFILE,
  private val login_type: LoginType = LoginType.NOT_SURE,
  private val register: RegisterType = RegisterType.DONT_CARE//0=随意,1=首次注册，2=不是首次登陆
) : BaseStats() {
  /** 0x01=facebook、0x02=instagram、0x03=mail、0x04=google */
  enum class LoginType(val value: Byte) {
    /**
     * NOT_SURE, code 0, is the default login_type when the caller passes none.
     */
    NOT_SURE(0x00), FACEBOOK(0x01), INTAGRAM(0x02), MAIL(0x03), GOOGLE(0x04)
  }

  /** 0x01 my profile */
  enum class LoginSource(val value: Byte) {
    MY_PROFILE(0x01)
  }

  /** 0x00 为随意类型、0x01 首次注册，0x02非首次注册 */
  enum class RegisterType(val value: Byte) {
    DONT_CARE(0x00), FIRST_REG(0x01), NOT_FIRST_LOGIN(0x02)
  }

  /** //0x01=display、0x02=click、0x03=cancel、0x04=login successful */
  enum class LoginAction(val value: Byte) {
    /**
     * CANCEL_WHILE_LOGIN through FORGOT_PASSWORD take codes 5 to 7, after the four listed above.
     */
    DISPLAY(0x01), CLICK(0x02), CANCEL(0x03), LOGIN_SUCCESSFUL(0x04), CANCEL_WHILE_LOGIN(0x05),
    RE_SEND_VERIFY_CODE(0x06), FORGOT_PASSWORD(0x07)
  }

  override fun getEventName() = "vido_login"
  override fun toString(): String {
    // With act CLICK and every default, this gives act=2&source=1&login_type=0&register=0.
    return "act=" + act.value + "&source=" + source.value +
        "&login_type=" + login_type.value + "&register=" + register.value
  }
}

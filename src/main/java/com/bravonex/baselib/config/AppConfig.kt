/*
 * Holds app settings as read-only properties whose getters go to the cloud config on every access,
 * with nothing cached here. CloudStringDelegate returns the value for a section and key, typed
 * like its default and falling back to that default. CloudFlagDelegate reads an integer and turns
 * it into a Boolean that is true only when the integer equals 1. Both delegates call
 * CloudConfigReader.getCloudConfig, so the type of each default decides which lookup runs.
 */
package com.bravonex.baselib.config

object AppConfig {
    // 年度规划
    private val yearly_subscription_sku by CloudStringDelegate(
        "premiumplan", "annual_id", "com.bizny.app.premium_annual"
    )

    // 月度规划
    private val monthly_subscription_sku by CloudStringDelegate(
        "premiumplan", "month_id", "com.bizny.app.premium_monthly"
    )

    // 年度规划
    private val splash_yearly_sku by CloudStringDelegate(
        "premiumplan", "splash_annual_id", "com.bizny.app.premium_annual"
    )

    // 月度规划
    private val splash_monthly_sku by CloudStringDelegate(
        "premiumplan", "splash_month_id", "com.bizny.app.premium_monthly"
    )

    // 我的个人信息模块是否可见
    val my_profile_entry_enabled by CloudFlagDelegate<AppConfig>(
        "home", "home_profile_entry", 1
    )

    // 更新弹框参数
    val appUpdateContent by CloudStringDelegate("popup_update", "pg_update_dialog_content", "")
    /**
     * True only when the stored integer is exactly 1; the default 0 and values such as 2 both read
     * as false.
     */
    val isUpdateDialogCheckEnabled by CloudFlagDelegate<AppConfig>("popup_update", "pg_update_dialog_check_enable", 0)
    val appUpdateCloudVersion by CloudStringDelegate(
        "popup_update",
        "pg_update_dialog_version",
        "6.29"
    )
    val appUpdateImageUrl by CloudStringDelegate("popup_update", "pg_update_dialog_image", "")
    val isUpdateDialogForceClosed by CloudFlagDelegate<AppConfig>("popup_update", "pg_update_dialog_force", 0)

    // 免费体验
    val is_free_event_enabled by CloudFlagDelegate<AppConfig>("bizny", "event_free", 0)
    /**
     * The Int default makes the reader choose the integer lookup, so this comes back as Int, 14
     * when the key is absent.
     */
    val free_event_duration by CloudStringDelegate<Int>("bizny", "event_freetime", 14)

    val free_event_uid by CloudStringDelegate<String>("bizny", "free_event_uid", "")
    val free_event_token by CloudStringDelegate<String>("bizny", "free_event_token", "")
    /**
     * Typed as Int, so the default 0 selects the integer lookup rather than the string one.
     */
    val free_event_version by CloudStringDelegate<Int>("bizny", "free_event_version", 0)

    // Premium Pay 页面
    @get:JvmName("getPayCta")
    val pay_cta by CloudStringDelegate("premiumplan", "premium_page_style", 0)
}

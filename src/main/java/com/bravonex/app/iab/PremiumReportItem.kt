/*
 * Holds one premium membership report as private mutable fields, which Gson writes under the names
 * in @SerializedName. Values arrive only through the setters, which IabReporter calls while it
 * assembles a report. There are no getters, so the values leave the object only through
 * serialization, toString, equals and hashCode. version starts at 2 and has no setter, so it can
 * only be chosen at construction.
 */
package com.bravonex.app.iab

import com.google.gson.annotations.SerializedName

/**
 *
 * @className: PremiumReportItem
 *
 * description:安卓会员信息上报
 */
class PremiumReportItem(
        @SerializedName("aId")
        /**
         * AID
         */
        private var aId: String = "",
        @SerializedName("plan")
        /**
         * 方案id
         */
        private var plan: Int = 0,
        @SerializedName("isPremium")
        /**
         * 旧.是否是会员
         */
        private var isPremium: Boolean = false,
        @SerializedName("isPremium2")
        /**
         * 无后台
         */
        private var isPremium2: Boolean = false,

        @SerializedName("isBackendPremium")
        /**
         * 后台
         */
        private var isBackendPremium: Boolean = false,
        @SerializedName("isNoAdPremium")
        /**
         * 是否无广告订阅用户
         */
        private var isNoAdPremium: Boolean = false,
        @SerializedName("orderId")
        /**
         * 订阅信息
         */
        private var orderId: String = "",
        @SerializedName("gname")
        /**
         * 谷歌帐号
         */
        private var gname: String = "",
        @SerializedName("code")
        /**
         * 错误码
         */
        private var code: Int = 0,
        @SerializedName("exName")
        /**
         * 异常名称
         */
        private var exName: String = "",
        @SerializedName("exMag")
        /**
         * 错误信息
         */
        private var exMag: String = "",

        /**
         * 上报时间
         */
        @SerializedName("ts")
        private var ts: Long = 0L,
        @SerializedName("version")
        private var version: Int = 2
) {
    /**
     * isPremium changes only here, and IabReporter never calls this setter, so its items keep
     * false.
     */
    fun setPremium(premium: Boolean) {
        isPremium = premium
    }

    fun setPremium2(premium2: Boolean) {
        isPremium2 = premium2
    }

    fun setBackendPremium(backendPremium: Boolean) {
        isBackendPremium = backendPremium
    }

    fun setNoAdPremium(premium: Boolean) {
        isNoAdPremium = premium
    }

    fun setOrderId(orderId: String) {
        this.orderId = orderId
    }

    fun setGname(gname: String) {
        this.gname = gname
    }

    fun setPlan(plan: Int) {
        this.plan = plan
    }

    fun setCode(code: Int) {
        this.code = code
    }

    fun setExName(exName: String) {
        this.exName = exName
    }

    /**
     * Receives text that IabReporter has already cleared of double quotes and backslashes.
     */
    fun setExMag(exMag: String) {
        this.exMag = exMag
    }

    /**
     * IabReporter passes System.currentTimeMillis() here as the last step of building an item.
     */
    fun setTs(ts: Long) {
        this.ts = ts
    }

    /**
     * Compares all thirteen fields, ts and version included, so two items built from the same
     * state in different milliseconds are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PremiumReportItem) return false

        if (aId != other.aId) return false
        if (plan != other.plan) return false
        if (isPremium != other.isPremium) return false
        if (isPremium2 != other.isPremium2) return false
        if (isBackendPremium != other.isBackendPremium) return false
        if (isNoAdPremium != other.isNoAdPremium) return false
        if (orderId != other.orderId) return false
        if (gname != other.gname) return false
        if (code != other.code) return false
        if (exName != other.exName) return false
        if (exMag != other.exMag) return false
        if (ts != other.ts) return false
        if (version != other.version) return false

        return true
    }

    /**
     * Combines the same thirteen fields as equals with the usual multiply-by-31 scheme. Booleans
     * count as 1 or 0, and ts goes through Long.hashCode. Every setter changes a field used here,
     * so the hash changes after any set call. An item should therefore not be changed while it is
     * a key in a hash-based collection.
     */
    override fun hashCode(): Int {
        var result = aId.hashCode()
        result = 31 * result + plan
        result = 31 * result + (if (isPremium) 1 else 0)
        result = 31 * result + (if (isPremium2) 1 else 0)
        result = 31 * result + (if (isBackendPremium) 1 else 0)
        result = 31 * result + (if (isNoAdPremium) 1 else 0)
        result = 31 * result + orderId.hashCode()
        result = 31 * result + gname.hashCode()
        result = 31 * result + code
        result = 31 * result + exName.hashCode()
        result = 31 * result + exMag.hashCode()
        result = 31 * result + ts.hashCode()
        result = 31 * result + version
        return result
    }

    /**
     * Prints every field in declaration order, in the form a Kotlin data class would use.
     */
    override fun toString(): String {
        return "PremiumReportItem(aId=$aId, plan=$plan, isPremium=$isPremium, isPremium2=$isPremium2, isBackendPremium=$isBackendPremium, isNoAdPremium=$isNoAdPremium, orderId=$orderId, gname=$gname, code=$code, exName=$exName, exMag=$exMag, ts=$ts, version=$version)"
    }
}

/*
 * Holds one entry of the remote config list, parsed by Gson from the snake_case keys named in each
 * annotation, with value-based equals, hashCode and toString written out by hand. Every
 * constructor parameter has a default, so Kotlin also emits a no-argument constructor, and keys
 * absent from the JSON keep those defaults.
 */
package com.bravonex.app.newhome.model

import com.google.gson.annotations.SerializedName

class Config(
    @SerializedName("config_id")
    private val configID: Long = 0,

    @SerializedName("title")
    private val title: String = "",

    @SerializedName("start_time")
    private val startTime: Long = 0,

    @SerializedName("end_time")
    private val endTime: Long = 0,

    @SerializedName("config_type")
    val configType: Long = 0,

    @SerializedName("premium")
    val premiumUrl: String = "",

    @SerializedName("non_premium")
    val nonPremiumUrl: String = "",

    @SerializedName("premium_upgrade")
    val premiumUpgradeUrl: String = "",

    @SerializedName("non_premium_upgrade")
    val nonPremiumUpgradeUrl: String = ""
) {

    /**
     * Compares all nine fields, the private ones too, so two entries with the same URLs but a
     * different configID or time window are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Config) return false

        if (configID != other.configID) return false
        if (title != other.title) return false
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        if (configType != other.configType) return false
        if (premiumUrl != other.premiumUrl) return false
        if (nonPremiumUrl != other.nonPremiumUrl) return false
        if (premiumUpgradeUrl != other.premiumUpgradeUrl) return false
        if (nonPremiumUpgradeUrl != other.nonPremiumUpgradeUrl) return false

        return true
    }

    /**
     * Folds the same nine fields as equals with the multiplier 31, so equal objects get equal
     * hashes; an all-default instance hashes to 0, since zero Longs and empty strings each hash to
     * 0.
     */
    override fun hashCode(): Int {
        var result = configID.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + configType.hashCode()
        result = 31 * result + premiumUrl.hashCode()
        result = 31 * result + nonPremiumUrl.hashCode()
        result = 31 * result + premiumUpgradeUrl.hashCode()
        result = 31 * result + nonPremiumUpgradeUrl.hashCode()
        return result
    }

    override fun toString(): String {
        return "Config(configID=$configID, title=$title, startTime=$startTime, endTime=$endTime, configType=$configType, premiumUrl=$premiumUrl, nonPremiumUrl=$nonPremiumUrl, premiumUpgradeUrl=$premiumUpgradeUrl, nonPremiumUpgradeUrl=$nonPremiumUpgradeUrl)"
    }
}

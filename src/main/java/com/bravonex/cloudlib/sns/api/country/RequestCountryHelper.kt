package com.bravonex.cloudlib.sns.api.country

import java.util.Locale

/**
 * Picks the country code sent with cloud requests.
 */
object RequestCountryHelper {
    private const val DEFAULT_COUNTRY = "US"

    /**
     * A given country wins. Without one, business requests use the default country, and other
     * requests the device locale's country (or the default when the locale has none).
     */
    @JvmStatic
    fun getRequestCountry(businessDefaultOnly: Boolean, country: String?): String {
        if (!country.isNullOrEmpty()) return country.uppercase(Locale.US)
        if (businessDefaultOnly) return DEFAULT_COUNTRY
        val local = Locale.getDefault().country
        return if (local.isNullOrEmpty()) DEFAULT_COUNTRY else local.uppercase(Locale.US)
    }
}

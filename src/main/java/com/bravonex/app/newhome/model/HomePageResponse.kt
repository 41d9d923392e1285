/*
 * Wraps the home payload under the "data" key on top of SnsBaseResponse; this is the type the
 * repository caches and sends.
 */
package com.bravonex.app.newhome.model

import com.google.gson.annotations.SerializedName
import com.bravonex.baselib.sns.data.response.SnsBaseResponse

class HomePageResponse(@SerializedName("data") val data: HomePageBase? = null) : SnsBaseResponse() {

    /**
     * Compares only data and ignores whatever SnsBaseResponse holds.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HomePageResponse) return false

        if (data != other.data) return false

        return true
    }

    /**
     * A null data hashes to 0.
     */
    override fun hashCode(): Int {
        return data?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "HomePageResponse(data=$data)"
    }
}

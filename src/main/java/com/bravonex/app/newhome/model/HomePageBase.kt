/*
 * Wraps the two lists inside the response's data object: display blocks under "index" and config
 * entries under "config".
 */
package com.bravonex.app.newhome.model

import com.google.gson.annotations.SerializedName

class HomePageBase(
    @SerializedName("index") val indexList: ArrayList<HomePageData> = arrayListOf(),
    @SerializedName("config") val configList: ArrayList<Config> = arrayListOf()
) {

    /**
     * List equality is element by element in order, so it rests on the equals of HomePageData and
     * Config.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HomePageBase) return false

        if (indexList != other.indexList) return false
        if (configList != other.configList) return false

        return true
    }

    /**
     * Two empty lists give 31 * 1 + 1 = 32, because an empty ArrayList hashes to 1.
     */
    override fun hashCode(): Int {
        var result = indexList.hashCode()
        result = 31 * result + configList.hashCode()
        return result
    }

    override fun toString(): String {
        return "HomePageBase(indexList=$indexList, configList=$configList)"
    }
}

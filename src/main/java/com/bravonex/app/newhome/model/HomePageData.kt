/*
 * Describes one block of the home page: its id, type, title and the items parsed from the
 * "objects" key.
 */
package com.bravonex.app.newhome.model

import com.google.gson.annotations.SerializedName

class HomePageData(
    @SerializedName("block_id") val blockId: Int = 0,
    @SerializedName("type") val type: Int = 0,
    @SerializedName("title") val title: String = "",
    @SerializedName("objects") val detailDataList: ArrayList<HomePageDetailData> = arrayListOf()
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HomePageData) return false

        if (blockId != other.blockId) return false
        if (type != other.type) return false
        if (title != other.title) return false
        if (detailDataList != other.detailDataList) return false

        return true
    }

    /**
     * Starts from blockId itself rather than from a hash; for blockId 1, type 2, an empty title
     * and no items, the steps give 1, 33, 1023, then 31714 with the empty list's hash of 1.
     */
    override fun hashCode(): Int {
        var result = blockId
        result = 31 * result + type
        result = 31 * result + title.hashCode()
        result = 31 * result + detailDataList.hashCode()
        return result
    }

    override fun toString(): String {
        return "HomePageData(blockID=$blockId, type=$type, title=$title, detailDataList=$detailDataList)"
    }
}

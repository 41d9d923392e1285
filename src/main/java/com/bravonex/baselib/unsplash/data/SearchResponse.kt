package com.bravonex.baselib.unsplash.data

import com.google.gson.annotations.SerializedName

/** A page of search results; errorCode is 0 for an answer from the API, -1 for a failed call. */
class SearchResponse(var errorCode: Int = 0) {
    var total: Int = 0

    @SerializedName("total_pages")
    var totalPages: Int = 0

    @SerializedName("results")
    var photos: List<UnsplashPhoto> = emptyList()
}

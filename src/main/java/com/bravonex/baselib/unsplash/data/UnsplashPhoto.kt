package com.bravonex.baselib.unsplash.data

import com.google.gson.annotations.SerializedName

/** One photo as the Unsplash API returns it. */
class UnsplashPhoto {
    var id: String? = null
    var width: Int = 0
    var height: Int = 0
    var urls: Urls? = null
    var links: Links? = null
    var user: User? = null

    class Urls {
        var raw: String? = null
        var full: String? = null
        var regular: String? = null
        var small: String? = null
        var thumb: String? = null
    }

    class Links {
        /** Reported through UnsplashRepository.triggerDownload when the photo is used. */
        @SerializedName("download_location")
        var downloadLocation: String? = null
    }

    class User {
        var name: String? = null
        var username: String? = null
    }
}

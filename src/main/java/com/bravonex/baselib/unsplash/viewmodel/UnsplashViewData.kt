package com.bravonex.baselib.unsplash.viewmodel

import com.bravonex.baselib.unsplash.data.UnsplashPhoto

/** What the Unsplash page shows: the keyword searched, the last page loaded and its photos. */
class UnsplashViewData {
    var keyword: String? = null
    var page: Int = 0
    val photos: MutableList<UnsplashPhoto> = ArrayList()
}

package com.bravonex.app.release.imageselector

import android.app.Activity
import com.bumptech.glide.RequestManager

/**
 * The all-media tab's grid: images and videos together, in the order given.
 */
class ImageSelectorGridFullAdapter(
    activity: Activity?,
    tab: String,
    requestManager: RequestManager,
    spanCount: Int,
    layoutStyle: Int
) : ImageSelectorGridAdapter(activity, tab, requestManager, spanCount, layoutStyle)

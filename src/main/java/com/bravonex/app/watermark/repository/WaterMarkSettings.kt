/*
 * Holds five file-level strings that are read and written through PrefDelegate. Each private
 * backing property is paired with a public property ending in 2, whose getter and setter only
 * forward to that backing property. Every read or write of a public property therefore passes
 * through the delegate's get or set, and other code reaches the values only through the 2-suffixed
 * names.
 */
package com.bravonex.app.watermark.repository

import com.bravonex.app.prefs.PrefDelegate

/**
 * The response class handed to PrefDelegate is the only argument that differs between the five
 * delegates; each also passes String::class.java and an empty string.
 */
private var logoWaterMarkAttribString: String by PrefDelegate(ShapeMapResponse::class.java, String::class.java, "")
private var nameWaterMarkAttribString: String by PrefDelegate(ThemeMapResponse::class.java, String::class.java, "")
private var socialWaterMarkAttribString: String by
    PrefDelegate(ColorMapResponse::class.java, String::class.java, "")
private var originalWaterMarkAttribString: String by
    PrefDelegate(LayoutMapResponse::class.java, String::class.java, "")
private var waterMarkSavedItemsString: String by
    PrefDelegate(WaterMarkListResponse::class.java, String::class.java, "")

var logoWaterMarkAttribString2: String
    get() = logoWaterMarkAttribString
    set(value) {
        logoWaterMarkAttribString = value
    }

var nameWaterMarkAttribString2: String
    get() = nameWaterMarkAttribString
    set(value) {
        nameWaterMarkAttribString = value
    }

var socialWaterMarkAttribString2: String
    get() = socialWaterMarkAttribString
    set(value) {
        socialWaterMarkAttribString = value
    }

var originalWaterMarkAttribString2: String
    get() = originalWaterMarkAttribString
    set(value) {
        originalWaterMarkAttribString = value
    }

var waterMarkSavedItemsString2: String
    get() = waterMarkSavedItemsString
    set(value) {
        waterMarkSavedItemsString = value
    }

/*
 * Base AdMob ad listener that carries an optional typed data callback and a mutable ad slot.
 */
package com.bravonex.ad.callback

import com.google.android.gms.ads.AdListener
import com.bravonex.ad.data.AdDataHandle

open class AdHolderListener<T: AdDataHandle?>(val listener: AdDataCallback<T>?): AdListener() {
    var ad: T? = null
}

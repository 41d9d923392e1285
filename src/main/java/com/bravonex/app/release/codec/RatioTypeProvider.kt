/*
 * Declares a decode worker that also reports an integer ratio type.
 */
package com.bravonex.app.release.codec

interface RatioTypeProvider : DecodeWorker {
	abstract fun getRatioType(): Int
}

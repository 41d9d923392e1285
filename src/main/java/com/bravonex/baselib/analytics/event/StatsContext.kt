/*
 * Process-wide holder for the current page source and page function, kept as raw byte codes rather
 * than enum values, readable through getters and restored together by resetDefaults.
 */
package com.bravonex.baselib.analytics.event

object StatsContext {
    enum class PageSource(private val value: Byte) {
        OTHER(0),
        MAIN(1),
        SHARE_VIA(2)
        ;

        fun getValue(): Byte = value
    }

    enum class PageFunction(private val value: Byte) {
        DEFAULT(0),
        WATERMARK(1),
        GRID(2),
        EDIT(3),
        BATCH(4)
        ;

        fun getValue(): Byte = value
    }

    /**
     * currentSource and currentFunction are read-only views of the mutable source and function
     * properties declared just after them.
     */
    @JvmStatic
    val currentSource: Byte
        get() = source
    @JvmStatic
    var source: Byte = PageSource.OTHER.getValue()
    @JvmStatic
    val currentFunction: Byte
        get() = function
    @JvmStatic
    var function: Byte = PageFunction.DEFAULT.getValue()

    /** The current page function, the key feature that premium reports carry. */
    @JvmStatic
    fun current(): Byte = function

    @JvmStatic
    fun resetDefaults() {
        function = PageFunction.DEFAULT.getValue()
        source = PageSource.OTHER.getValue()
    }
}

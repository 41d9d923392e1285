/*
 * Keeps a process-wide mode byte and feature byte in the companion. Java reaches them through
 * static setters and getters, and Kotlin also through the single instance. reset puts both back to
 * their zero defaults.
 */
package com.bravonex.baselib.analytics.vido

class StatsState private constructor() {

    companion object {
        @JvmField
        val instance = StatsState()
        /**
         * Private to the companion, so every write passes through setMode, setFeature or reset.
         */
        private var mode: Byte = Mode.DEFAULT.value
        private var feature: Byte = Feature.OTHER.value
        @JvmStatic
        fun setMode(mode2: Byte) {
            mode = mode2
        }

        @JvmStatic
        fun getCurrentMode(): Byte {
            return mode
        }

        /** The current mode, the key feature that video premium reports carry. */
        @JvmStatic
        fun current(): Byte = mode

        @JvmStatic
        fun setFeature(feature2: Byte) {
            feature = feature2
        }

        @JvmStatic
        fun getCurrentFeature(): Byte {
            return feature
        }

        @JvmStatic
        fun reset() {
            mode = Mode.DEFAULT.value
            feature = Feature.OTHER.value
        }
    }

    /** DEFAULT = 0x00  GRID = 0x01  EDIT = 0x02 */
    enum class Mode(val value: Byte) {
        DEFAULT(0x00), GRID(0x01), EDIT(0x02)
    }

    /** OTHER = 0x00  MAIN = 0x01  SHARE_VIA = 0x02 */
    enum class Feature(val value: Byte) {
        OTHER(0x00), MAIN(0x01), SHARE_VIA(0x02);
    }

    /**
     * These read the same companion fields, so instance.getMode() always equals getCurrentMode().
     */
    fun getMode() = mode
    fun getFeature() = feature
}

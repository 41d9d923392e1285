package com.bravonex.baselib.grid

/**
 * Frame aspect ratios of a grid template, by the number the template file stores
 * (frame.aspectRatio).
 */
enum class AspectRatioType(val value: Int) {
    TYPE_ORIGINAL(0),
    TYPE_1TO1(1),
    TYPE_4TO5(2),
    TYPE_3TO4(3),
    TYPE_16TO9(4),
    TYPE_4TO3(5),
    TYPE_9TO16(6),
    TYPE_5TO7(7),
    TYPE_7TO5(8),
    TYPE_3TO5(9),
    TYPE_5TO3(10),
    TYPE_2TO3(11),
    TYPE_3TO2(12)
}

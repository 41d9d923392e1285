/*
 * Text helpers: one turns a comma-separated list into ints, and the other compares two strings,
 * with null never counting as equal.
 */
package com.bravonex.baselib.config

class Strings {
    companion object {
        @JvmStatic
        fun parseIntArray(text: String): IntArray {
            val str = text.trim()
            return if (str.isEmpty()) {
                intArrayOf()
            } else {
                val split = str.split(",")
                val ret = IntArray(split.size)
                for (index in split.indices) {
                    // Input " 1, 2 " gives [1, 2], but an empty item as in "1,,2" or a non-number
                    // makes toInt throw NumberFormatException.
                    ret[index] = split[index].trim().toInt()
                }
                ret
            }
        }

        @JvmStatic
        fun bothNonNullEqual(a: String?, b: String?): Boolean {
            return if (a != null) {
                if (b != null) a == b else false
            } else {
                false
            }
        }
    }
}

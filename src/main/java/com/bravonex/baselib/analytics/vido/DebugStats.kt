/*
 * Carries five debug values for the vido_debug event. toString joins them as key=value pairs
 * separated by &. equals and hashCode both use all five fields, so two instances with the same
 * values act as one key in hashed collections.
 */
package com.bravonex.baselib.analytics.vido

class DebugStats (
  private val debugInt0: Int = 0,
  private val debugInt1: Int = 0,
  private val debugInt2: Int = 0,
  private val debug_key_string_3: String = "",
  private val debugLong: Long = 0L
) : BaseStats() {
  enum class InstallType(val value: Int) {
    INSTALL_REFERRER(1)
  }

  override fun getEventName() = "vido_debug"
  override fun toString(): String {
    // For example, DebugStats(1, 2, 3, "a", 5L) gives
    // debug_key_int_0=1&debug_key_int_1=2&debug_key_int_2=3&debug_key_string_3=a&debug_key_long_4=5.
    return "debug_key_int_0=$debugInt0" + "&debug_key_int_1=$debugInt1" +
        "&debug_key_int_2=$debugInt2" + "&debug_key_string_3=$debug_key_string_3" + "&debug_key_long_4=$debugLong"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DebugStats) return false

    if (debugInt0 != other.debugInt0) return false
    if (debugInt1 != other.debugInt1) return false
    if (debugInt2 != other.debugInt2) return false
    if (debug_key_string_3 != other.debug_key_string_3) return false
    if (debugLong != other.debugLong) return false

    return true
  }

  override fun hashCode(): Int {
    // Folds the same five fields that equals compares with the multiplier 31, so equal objects
    // always hash equally.
    var result = debugInt0
    result = 31 * result + debugInt1
    result = 31 * result + debugInt2
    result = 31 * result + debug_key_string_3.hashCode()
    result = 31 * result + debugLong.hashCode()
    return result
  }
}

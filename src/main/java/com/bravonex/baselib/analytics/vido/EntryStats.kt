/*
 * Records which entrance led the user in, for the vido_entry event. The entrance's byte code is
 * what toString emits, and equality and the hash depend on that single field.
 */
package com.bravonex.baselib.analytics.vido

class EntryStats (
  private val entrance: EntryType
) : BaseStats() {

  override fun getEventName() = "vido_entry"

  override fun toString(): String {
    // The Byte prints in decimal, so MAIN_PAGE gives entrance=1.
    return "entrance=${entrance.value}"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is EntryStats) return false

    if (entrance != other.entrance) return false

    return true
  }

  override fun hashCode(): Int {
    return entrance.hashCode()
  }

  /** 0x01=main page, 0x02=share via instasize, 0x03=share via edit, 0x04=share via grid */
  enum class EntryType(val value: Byte) {
    MAIN_PAGE(0x01), SHARE_VIA_INSTASIZE(0x02), SHARE_VIA_EDIT(0x03), SHARE_VIA_GRID(0x04)
  }
}

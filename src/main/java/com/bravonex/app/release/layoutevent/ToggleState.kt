package com.bravonex.app.release.layoutevent

/**
 * Immutable enabled flag for a toggle, false unless given otherwise.
 */
class ToggleState(val enabled: Boolean = false)

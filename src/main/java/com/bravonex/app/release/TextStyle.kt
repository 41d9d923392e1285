package com.bravonex.app.release

/** A text item's style preset (bubble, outline...); type picks it. */
class TextStyle(val type: Int = 0)

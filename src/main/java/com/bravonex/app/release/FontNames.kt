package com.bravonex.app.release

/**
 * The placeholder texts a template item starts with; the editor clears them when it opens.
 */
object FontNames {
    const val DEFAULT_TEXT = "Text"
    const val DEFAULT_TITLE = "Title"
    const val DEFAULT_SUBTITLE = "Subtitle"
}

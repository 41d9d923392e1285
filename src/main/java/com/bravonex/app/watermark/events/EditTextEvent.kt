package com.bravonex.app.watermark.events

/**
 * How the keyboard text editor ended, for the code waiting on it: Full when the text was applied,
 * Compact when the editor closed without applying it.
 */
enum class EditTextEvent {
    Full,
    Compact
}

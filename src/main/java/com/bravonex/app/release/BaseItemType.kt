package com.bravonex.app.release

/**
 * Kinds of text item the keyboard editor edits. The limited kinds (watermark text, caption,
 * label) take at most 50 characters; Text has no limit.
 */
enum class BaseItemType {
    Text,
    LimitedText,
    LimitedCaption,
    LimitedLabel
}

package com.bravonex.app.release.item

import android.graphics.PointF
import android.graphics.Typeface
import android.text.Editable
import android.text.Layout

/**
 * A canvas item whose text the keyboard editor and the font panel edit: its text and alignment,
 * its place (centre, size, moves), its typeface, and its render state. The colour pickers see the
 * same item through the editable package's interface.
 */
interface EditableItem : com.bravonex.app.release.editable.EditableItem {
    fun getContentText(): String?

    fun getLayoutAlignment(): Layout.Alignment?

    fun setLayoutAlignment(alignment: Layout.Alignment?)

    fun moveBy(dx: Float, dy: Float)

    fun getCenter(): FloatArray

    fun getItemWidth(): Float

    fun getItemHeight(): Float

    /** Sets the text; wrapWidth > 0 wraps it at that width (px on the canvas). */
    fun updateText(text: String, wrapWidth: Int)

    fun setEdited(edited: Boolean)

    /** Takes the styled spans of the edited text. */
    fun updateSpans(text: Editable?)

    /** Moves the item by the distance between two centres (from, to). */
    fun moveCenter(from: PointF, to: PointF)

    fun setRenderFailed(failed: Boolean)

    fun setTypeface(typeface: Typeface?)

    fun setSafeMode(safe: Boolean)

    fun setLowQuality(lowQuality: Boolean)

    fun canRender(): Boolean

    /** Index of the item's typeface in the font list, -1 when it is not in the list. */
    fun getFontIndex(): Int
}

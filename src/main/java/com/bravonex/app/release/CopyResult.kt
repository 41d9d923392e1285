package com.bravonex.app.release

/**
 * Outcome of copying an item on the canvas (ItemDialogHelper.copyItem).
 */
sealed class CopyResult {
    /** The copy was added to the canvas. */
    class Copied(val item: BaseItem) : CopyResult()

    /** The canvas already holds the most items of that kind; nothing was copied. */
    object LimitReached : CopyResult()

    /** There was nothing to copy or no canvas to add the copy to. */
    object Failed : CopyResult()
}

package com.bravonex.app.release

/**
 * A host that gives its panels access to the editor canvas.
 */
interface CanvasViewProvider {
    fun getCanvasView(): CanvasView?
}

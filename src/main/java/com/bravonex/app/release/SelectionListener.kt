/*
 * Callback reporting a selection change: its value, positions, and whether items were added.
 */
package com.bravonex.app.release

interface SelectionListener {
    fun onSelectionChanged(value: Any?, positions: IntArray?, added: Boolean)
}

package com.bravonex.app.controller

/**
 * The toolbar of a screen. ParentActivity hands it state 1 when the activity saves its instance
 * state, for screens that return one from getToolbarController().
 */
interface ToolbarController {
    fun setState(state: Int)
}

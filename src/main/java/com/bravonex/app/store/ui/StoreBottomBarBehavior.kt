/*
 * Slides the store bottom bar off screen as the content scrolls up and back as it scrolls down, by
 * following nested vertical scroll deltas. Its translationY is kept between 0 and the bar's
 * height, and no scroll is consumed, so the scrolling view still receives the full delta.
 */
package com.bravonex.app.store.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat

class StoreBottomBarBehavior : CoordinatorLayout.Behavior<View> {
    constructor() : super() {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        // Only the view with the store bottom bar id reacts, and only to vertical scrolls.
        return (child.id == com.bravonex.app.R.id.store_bottom_bar && axes == ViewCompat.SCROLL_AXIS_VERTICAL)
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // For example, with height 120, translationY 100 and dy 50, the distance is 150, which is
        // clamped to 120 so the bar is fully hidden.
        val distance = child.translationY + dy
        if (distance > child.height) {
            child.translationY = child.height.toFloat()
        } else if (distance < 0) {
            child.translationY = 0f
        } else child.translationY = distance
    }
}

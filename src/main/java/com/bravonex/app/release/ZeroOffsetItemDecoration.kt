/*
 * RecyclerView decoration that sets every item's offsets to zero on all four sides, so it adds no
 * spacing.
 */
package com.bravonex.app.release

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ZeroOffsetItemDecoration : RecyclerView.ItemDecoration(){
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0,0,0,0)
    }
}

package com.bravonex.app.release.imageselector

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * The picker's media grid. A touch listener set here sees the grid's touches first (for drag
 * selection); null removes it.
 */
class ImageSelectorRecycleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    private var touchListener: OnItemTouchListener? = null

    fun setTouchListener(listener: OnItemTouchListener?) {
        touchListener?.let { removeOnItemTouchListener(it) }
        touchListener = listener
        listener?.let { addOnItemTouchListener(it) }
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        return super.onTouchEvent(e)
    }
}

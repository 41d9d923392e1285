/*
 * Extends CommonBaseFragment with two ways for a fragment to remove itself, through the activity's
 * fragment manager or the parent fragment's child manager, and with a lazily created cache of
 * views found by id. The cache is emptied in onDestroyView, so lookups made after the view is
 * recreated search the new layout instead of returning views from the destroyed one.
 */
package com.bravonex.baselib.common

import android.view.View
import androidx.annotation.IdRes
import java.util.HashMap

open class CommonBaseFragmentEx : CommonBaseFragment() {

    // Views found by id, kept until the fragment's view is destroyed
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Does nothing when isFragmentUnusable is true or there is no activity; otherwise it commits a
     * removal through the activity's supportFragmentManager.
     */
    fun detachFromActivity() {
        if (isFragmentUnusable) return
        activity?.let { fa ->
            Pair(fa.supportFragmentManager, this@CommonBaseFragmentEx)
        }?.apply {
            this.first?.beginTransaction()?.remove(this.second)?.commit()
        }
    }

    fun detachFromParent() {
        if (isFragmentUnusable) return
        Pair(parentFragment?.childFragmentManager, this@CommonBaseFragmentEx)
            .apply { first?.beginTransaction()?.remove(second)?.commit() }
    }

    /**
     * A lookup that finds nothing stores null, and null is read as a miss, so the next call
     * searches again; with no fragment view it returns null and stores nothing.
     */
    open fun getCachedView(@IdRes resId: Int): View? {
        viewCache = viewCache ?: HashMap()
        var view = viewCache!![resId]
        if (view == null) {
            val parent = this.view ?: return null
            view = parent.findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}

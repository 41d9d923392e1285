package com.bravonex.app.release

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bravonex.baselib.common.CommonBaseFragment

/**
 * The border-style panel that the background sub panel opens (tag "FragmentBorder") when the
 * pattern index is 0.
 */
class FragmentBorder : CommonBaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FrameLayout(inflater.context)
    }

    companion object {
        const val TAG = "FragmentBorder"
    }
}

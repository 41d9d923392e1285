/*
 * Gives argument delegates a helper that attaches an empty Bundle to a fragment that has no
 * arguments.
 */
package com.bravonex.baselib.util

import android.os.Bundle
import androidx.fragment.app.Fragment

open class FragmentArgsDelegate {

    fun Fragment?.ensureArguments() {
        if (this?.arguments == null) {
            this?.arguments = Bundle()
        }
    }

}

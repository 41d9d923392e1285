package com.bravonex.cloudlib.sns.main

import androidx.fragment.app.Fragment

/**
 * Base of the fragments shown as pages of the main screen.
 */
abstract class MainBaseFragment : Fragment() {
    /** Whether the page can only be shown to a logged-in user. */
    open val isLoginRequired: Boolean
        get() = false

    /** Whether the page is attached to a live host, so it may touch its views and activity. */
    fun isFragmentAvailable(): Boolean = isAdded && !isDetached && activity?.isFinishing == false
}

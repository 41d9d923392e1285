package com.bravonex.app.release.viewmodel

import androidx.lifecycle.ViewModel
import com.bravonex.app.resources.bg.BackgroundSetter

/**
 * Keeps the loaded background list for the activity, so reopening the panel does not reload it.
 */
class BgListViewModel : ViewModel() {
    var bgResources: BackgroundSetter? = null
}

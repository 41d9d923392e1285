/*
 * Holds one observable, nullable triple of a string, an int and an optional GridTemplateConverter,
 * which UI observers read.
 */
package com.bravonex.app.release.gridtemplate.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bravonex.app.release.gridtemplate.core.GridTemplateConverter

class GridTemplateViewModel : ViewModel() {
    val resultLiveData = MutableLiveData<Triple<String, Int, GridTemplateConverter?>?>()

    override fun onCleared() {
        super.onCleared()
    }

}

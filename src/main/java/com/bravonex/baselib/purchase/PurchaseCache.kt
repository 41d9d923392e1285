package com.bravonex.baselib.purchase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Ids of the materials the user has bought, as last loaded; observers see each new list.
 */
object PurchaseCache {
    private val purchasedMaterials = MutableLiveData<List<String>>(emptyList())

    @JvmStatic
    fun getPurchasedMaterialLiveData(): LiveData<List<String>> = purchasedMaterials

    @JvmStatic
    fun setPurchasedMaterials(ids: List<String>) {
        purchasedMaterials.postValue(ArrayList(ids))
    }
}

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

    /** The user's purchase state as PurchaseManager loads it (the layout panels observe it). */
    @JvmStatic
    fun getInstance(): LiveData<com.bravonex.app.iab.PurchaseInfo> = com.bravonex.app.resources.PurchaseManager.getPurchaseLiveData()

    @JvmStatic
    fun get(): LiveData<com.bravonex.app.iab.PurchaseInfo> = getInstance()

    @JvmStatic
    fun setPurchasedMaterials(ids: List<String>) {
        purchasedMaterials.postValue(ArrayList(ids))
    }
}

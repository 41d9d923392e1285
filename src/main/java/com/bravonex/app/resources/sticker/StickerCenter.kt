package com.bravonex.app.resources.sticker

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bravonex.baselib.resources.ResourceCallback

/**
 * Holds the store's current sticker list for the screens that show it. The first observer's
 * access asks StickerDownloadManager for the list; the value stays null until it arrives.
 */
object StickerCenter {
    private val stickers = MutableLiveData<StickerList?>()
    @Volatile
    private var requested = false

    @JvmStatic
    fun getStickerLiveData(): LiveData<StickerList?> {
        if (!requested) {
            requested = true
            StickerDownloadManager.getInstance().requestStickerList(0, 0, 0, false, StickerData::class.java,
                object : ResourceCallback<StickerList> {
                    override fun onSuccess(data: StickerList?) {
                        stickers.postValue(data)
                    }

                    override fun onFailure(code: Int, e: Exception?) {
                        requested = false
                    }

                    override fun onCancel() {
                        requested = false
                    }
                })
        }
        return stickers
    }
}

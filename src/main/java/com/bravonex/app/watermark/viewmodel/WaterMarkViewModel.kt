/*
 * Keeps the watermark editor's lists of logo, name and social items, reloading each from
 * WatermarkRepository when read and saving it back when assigned, and keeps the most recently read
 * or assigned list per kind in itemsByType. The refresh methods work on those kept lists, so the
 * matching property must be read or assigned first. Attribute edits reach the repository through
 * one channel: observers and saver functions send events to it, and a loop started at construction
 * receives them on the main scope and saves each one by its kind.
 */
package com.bravonex.app.watermark.viewmodel

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import com.bravonex.app.R
import com.bravonex.app.iab.IabUtils
import com.bravonex.app.release.attrib.AlphaItemAttrib
import com.bravonex.app.release.attrib.ItemAttrib
import com.bravonex.app.release.attrib.TextItemAttrib
import com.bravonex.app.watermark.item.WaterMarkConstants
import com.bravonex.app.watermark.item.WaterMarkItem
import com.bravonex.app.watermark.item.WaterMarkKind
import com.bravonex.app.watermark.item.WaterMarkImageItem
import com.bravonex.app.watermark.item.WaterMarkNamedItem
import com.bravonex.app.watermark.item.WaterMarkResItem
import com.bravonex.app.watermark.item.WaterMarkMixedItem
import com.bravonex.app.watermark.item.WATER_MARK_TYPE1_APPEND_TEXT
import com.bravonex.app.watermark.listener.WatermarkStyleListener
import com.bravonex.app.watermark.repository.WatermarkRepository
import com.bravonex.baselib.common.TheApplication
import com.bravonex.imagelib.StickerEditLauncher
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class WaterMarkViewModel : ViewModel(), WatermarkStyleListener,CoroutineScope {

    companion object {
        /**
         * Built once when the class is first used: the base directory, then the folder name, then
         * "/logo/".
         */
        private val logoDir: String
        private val baseDir = StickerEditLauncher.getBaseDir(TheApplication.getAppContext())

        init {
            var target = baseDir
            target += StickerEditLauncher.getFolderName()
            logoDir = "$target/logo/"
        }
    }

    /**
     * Each read loads a new list from the repository and replaces the Top entry in itemsByType.
     * Non-premium users get the call with true, premium users with false. Assigning saves the
     * whole list and keeps it as the Top entry.
     */
    var logoItems: ArrayList<WaterMarkImageItem>
        get() {
            val logoItems: ArrayList<WaterMarkImageItem>
            if (!IabUtils.isPremiumUser()) {
                logoItems = WatermarkRepository.instance.loadLogoItems(
                    true,
                    arrayListOf(0)
                )
            } else {
                logoItems = WatermarkRepository.instance.loadLogoItems(
                    false,
                    arrayListOf(0)
                )
            }
            itemsByType[WaterMarkKind.Top] = logoItems
            return logoItems
        }
        set(value) {
            WatermarkRepository.instance.saveLogoItems(value)
            itemsByType[WaterMarkKind.Top] = value
        }

    /**
     * Each read loads from the repository and keeps the list as the Center entry. Assigning saves
     * the list and replaces that entry.
     */
    var nameItems: ArrayList<WaterMarkNamedItem>
        get() {
            val items = WatermarkRepository.instance.loadNameItems()
            itemsByType[WaterMarkKind.Center] = items
            return items
        }
        set(value) {
            WatermarkRepository.instance.saveNameItems(value)
            itemsByType[WaterMarkKind.Center] = value
        }

    /**
     * Non-premium users load with true; premium users use the repository's default argument. The
     * list is kept as the Left entry.
     */
    var socialItems: ArrayList<WaterMarkMixedItem>
        get() {
            val socialItems = if (!IabUtils.isPremiumUser()) {
                WatermarkRepository.instance.loadSocialItems(true)
            } else {
                WatermarkRepository.instance.loadSocialItems()
            }
            itemsByType[WaterMarkKind.Left] = socialItems
            return socialItems
        }
        set(value) {
            WatermarkRepository.instance.saveSocialItems(value)
            itemsByType[WaterMarkKind.Left] = value
        }

    /**
     * Filled only by the three properties above, so the refresh methods find no entry for a kind
     * whose property was never read or assigned. In that case the cast in that method throws.
     */
    private val itemsByType = HashMap<WaterMarkKind, ArrayList<out WaterMarkItem>>()

    fun getBackgroundItems(): ArrayList<WaterMarkResItem> {
        return WatermarkRepository.instance.copyOriginalItems()
    }

    /**
     * The scan keeps the last matching index. For ids [3, 5, 3] and id 3 it picks index 2. A fresh
     * item replaces it, the whole list is saved through the setter, and the stored attributes for
     * that id are reset. An unknown id changes nothing.
     */
    fun refreshLogoItem(id: Int) {
        val items = itemsByType[WaterMarkKind.Top] as ArrayList<WaterMarkImageItem>
        var index = -1
        var itemForIndex: Int
        itemForIndex = 0
        // the last item with a matching id wins
        for (item in items) {
            if (item.id == id) {
                index = itemForIndex
            }
            itemForIndex++
        }
        if (index >= 0) {
            items[index] = WaterMarkImageItem(id)
            logoItems = items
            persistLogoItem(id)
        }
    }

    fun refreshNameItem(id: Int) {
        val items = itemsByType[WaterMarkKind.Center] as ArrayList<WaterMarkNamedItem>
        var index = -1
        var itemForIndex: Int
        itemForIndex = 0
        // the last item with a matching id wins
        for (item in items) {
            if (item.id == id) {
                index = itemForIndex
            }
            itemForIndex++
        }
        if (index >= 0) {
            // The fresh item gets scale 0.03889f before it takes the matched slot.
            val newItem0 = WaterMarkNamedItem(id)
            if (id == WaterMarkConstants.currentId) {
                newItem0.scale = 0.03889f
            } else if (id == WaterMarkConstants.altId) {
                newItem0.scale = 0.03889f
            } else {
                newItem0.scale = 0.03889f
            }
            items[index] = newItem0
            nameItems = items
            persistNameItem(id)
        }
    }

    fun refreshSocialItem(id: Int) {
        val items = itemsByType[WaterMarkKind.Left] as ArrayList<WaterMarkMixedItem>
        var index = -1
        var itemForIndex: Int
        itemForIndex = 0
        // the last item with a matching id wins
        for (item in items) {
            if (item.id == id) {
                index = itemForIndex
            }
            itemForIndex++
        }
        if (index >= 0) {
            // The replacement comes from the repository. If it returns null, the list, the stored
            // list and the attributes stay as they were.
            val newItem = WatermarkRepository.instance.getSocialItemById(id)
            if (newItem != null) {
                items[index] = newItem!!
                socialItems = items
                persistSocialItem(id)
            }
        }
    }

    /**
     * Writes the bitmap as full-quality PNG to logoDir plus refId plus ".png", so refId 7 becomes
     * ".../logo/7.png", and returns that path. A failure in mkdirs is ignored. If the write then
     * throws IOException, it returns an empty string.
     */
    fun saveLogoBitmap(refId: Int, bitmap: Bitmap): String {
        try {
            val filePath = logoDir + refId.toString() + ".png"
            try {
                val dir = File(logoDir)
                dir.mkdirs()
            } catch (x: Exception) {
            }
            FileOutputStream(filePath).use { fileStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileStream)
            }
            return filePath
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * An empty name falls back to the localized "your name" string. Either way
     * WATER_MARK_TYPE1_APPEND_TEXT is appended. The ENGLISH locale keeps formatting independent of
     * the device locale.
     */
    fun getDisplayName(name: String, context: Context): String {
        val displayName: String
        if (name.isEmpty()) {
            displayName =
                context.getResources().getString(R.string.watermark_yourname) + WATER_MARK_TYPE1_APPEND_TEXT
        } else {
            displayName =
                String.format(
                    Locale.ENGLISH,
                    "%s" + WATER_MARK_TYPE1_APPEND_TEXT,
                    name
                );
        }
        return displayName
    }

    fun persistNameItem(id: Int) {
        WatermarkRepository.instance.resetNameAttrib(id)
    }

    fun persistLogoItem(id: Int) {
        WatermarkRepository.instance.resetLogoAttrib(id)
    }

    fun persistSocialItem(id: Int) {
        WatermarkRepository.instance.resetSocialAttrib(id)
    }

    /**
     * If nothing is stored for the id, it returns a fresh default attribute. That default is not
     * saved until an edit sends it through the channel.
     */
    fun getTextAttrib(id: Int): TextItemAttrib =
        WatermarkRepository.instance.getNameAttrib(id) ?: TextItemAttrib()

    fun getAlphaAttrib(id: Int): AlphaItemAttrib =
        WatermarkRepository.instance.getLogoAttrib(id) ?: AlphaItemAttrib()

    fun getShadowAttrib(id: Int): AlphaItemAttrib =
        WatermarkRepository.instance.getOriginalAttrib(id) ?: AlphaItemAttrib()

    fun getTextStyleAttrib(id: Int): TextItemAttrib =
        WatermarkRepository.instance.getSocialAttrib(id) ?: TextItemAttrib()

    data class TextAttribSaverEvent(val id: Int, val type: Int, val attrib: TextItemAttrib)
    data class AlphaAttribSaverEvent(val id: Int, val type: Int, val attrib: AlphaItemAttrib)

    /**
     * Each change reported by the observer launches its own coroutine. That coroutine sends on the
     * rendezvous channel and suspends until monitorEvent receives the event. The id and type given
     * here are carried into every event and decide where the attribute is saved.
     */
    override fun setWaterMarkItemSaverClient(id: Int, type: Int, attrib: TextItemAttrib) {
        attrib.observe {
            launch {
                eventChannel.send(TextAttribSaverEvent(id, type, it as TextItemAttrib))
            }
        }
    }

    override fun setWaterMarkItemAlphaSaverClient(id: Int, type: Int, attrib: AlphaItemAttrib) {
        attrib.observe {
            launch {
                eventChannel.send(AlphaAttribSaverEvent(id, type, it as AlphaItemAttrib))
            }
        }
    }

    /**
     * Returns a callback rather than registering one. The callback casts its argument to
     * TextItemAttrib, so it must only be called with text attributes.
     */
    fun getWaterMarkItemSaverClient(id: Int, type: Int) =
        fun(attrib: ItemAttrib) {
            launch {
                eventChannel.send(TextAttribSaverEvent(id, type, attrib as TextItemAttrib))
            }
        }

    // persists every attribute change sent through the event channel
    private fun monitorEvent() {
        launch {
            for (event in eventChannel) {
                if (event is AlphaAttribSaverEvent) {
                    event.attrib.setSaved(true)
                    when (event.type) {
                        WaterMarkKind.Default.id -> {
                            WatermarkRepository.instance.saveOriginalAttrib(
                                event.id,
                                event.attrib
                            )
                        }
                        WaterMarkKind.Top.id -> {
                            WatermarkRepository.instance.saveLogoAttrib(
                                event.id,
                                event.attrib
                            )
                        }
                    }
                } else if (event is TextAttribSaverEvent) {
                    event.attrib.setSaved(true)
                    when (event.type) {
                        WaterMarkKind.Center.id -> {
                            WatermarkRepository.instance.saveNameAttrib(
                                event.id,
                                event.attrib
                            )
                        }
                        WaterMarkKind.Left.id -> {
                            WatermarkRepository.instance.saveSocialAttrib(
                                event.id,
                                event.attrib
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Every launch in this class runs on MainScope, so repository saves from the event loop happen
     * on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private val scope = MainScope()

    private val eventChannel = kotlinx.coroutines.channels.Channel<Any>()

    /**
     * Runs after scope and eventChannel are initialized above it, because initializers run in
     * declaration order. Placed earlier, monitorEvent would launch with both still null.
     */
    init {
        monitorEvent()
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling the scope ends the event loop and any sends still waiting. After this, launch
        // does nothing, so later attribute changes are not saved.
        cancel()
    }
}

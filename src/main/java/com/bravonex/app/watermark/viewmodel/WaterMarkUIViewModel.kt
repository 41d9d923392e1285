/*
 * Runs text editing for watermark name and social items on the main thread. Each start method
 * launches a coroutine and copies the item's current text into a fresh editable text item. It then
 * suspends until the host activity's listener completes the editor and trims the result. When the
 * trimmed text is not empty, it updates the item, reports the change to the ActionListener, and
 * posts a Triple to eventChannel for the UI. The coroutines belong to the ViewModel's own
 * MainScope, which onCleared cancels.
 */
package com.bravonex.app.watermark.viewmodel

import androidx.lifecycle.ViewModel
import com.bravonex.app.manager.CoroutineHelper
import com.bravonex.app.release.ActionListener
import com.bravonex.app.release.ItemType
import com.bravonex.app.release.item.EditableItem
import com.bravonex.app.watermark.WaterMarkUtils
import com.bravonex.app.watermark.item.WaterMarkKind
import com.bravonex.app.watermark.events.EditTextEvent
import com.bravonex.app.watermark.model.WaterMarkNameItem
import com.bravonex.app.watermark.model.WaterMarkSocialItem
import com.bravonex.app.watermark.ui.FragmentWatermark
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class WaterMarkUIViewModel : ViewModel(), CoroutineScope by MainScope() {
    /**
     * Rendezvous channel: trySend fails and the event is dropped when no collector is suspended
     * waiting, so the UI must be collecting to see updates.
     */
    val eventChannel = Channel<Triple<Int, WaterMarkKind, String>>()

    override fun onCleared() {
        super.onCleared()
        // Cancels the MainScope so that editor coroutines still suspended in await stop once the
        // ViewModel is destroyed.
        cancel()
    }

    fun startNameItemTextEditor(item: WaterMarkNameItem, photoViewContainer: ActionListener) {
        launch {
            // If no text item can be built for the container, the coroutine ends without opening
            // an editor.
            val textItem = WaterMarkUtils.createTextItemFromView(item.context, photoViewContainer)
                ?: return@launch

            textItem.text = item.nameText

            //show editor
            awaitWaterMarkResult(textItem, photoViewContainer).await()
            // The EditTextEvent returned by await is ignored; the edited value is read back from
            // textItem.text.
            var value = textItem.text

            value = WaterMarkUtils.trimText(value)
            // An empty trimmed result leaves the name untouched, but the item is still refreshed
            // below.
            if (!value.isNullOrEmpty()) {
                item.name = value
                item.setAttribString(value)
            }

            item.refresh()
            // Name edits report action code 12289 and send the item id with WaterMarkKind.Center.
            if (!value.isNullOrEmpty()) {
                //notify changed
                photoViewContainer.onItemAction(12289, item)

                //notify ui
                eventChannel.trySend(Triple(item.id, WaterMarkKind.Center, value))
            }
        }
    }

    fun startSocialItemTextEditor(item: WaterMarkSocialItem, photoViewContainer: ActionListener) {
        launch {
            val textItem = WaterMarkUtils.createTextItemFromView(item.context, photoViewContainer)
                ?: return@launch

            textItem.text = item.text

            //show editor
            awaitWaterMarkResult(textItem, photoViewContainer).await()
            var value = textItem.text

            value = WaterMarkUtils.trimText(value)

            // In this flow, refresh runs before the new text is assigned.
            item.refresh()

            if (!value.isNullOrEmpty()) {
                item.text = value
                item.applyWatermarkWithListener(false, 4000, null)
                item.onChanged()
            }

            // Social edits report action code 12290 and key the UI event by getInfoType() with
            // WaterMarkKind.Left.
            if (!value.isNullOrEmpty()) {
                //notify changed
                photoViewContainer.onItemAction(12290, item)

                //notify ui
                eventChannel.trySend(Triple(item.getInfoType(), WaterMarkKind.Left, item.text))
            }
        }
    }

    private suspend fun awaitWaterMarkResult(item: EditableItem, photoViewContainer: ActionListener?): Deferred<EditTextEvent> {
        // The continuation from CoroutineHelper.asyncCallback is passed to onAwaitResult only when
        // the container is non-null and its hostActivity is a FragmentWatermark.WatermarkListener;
        // otherwise nothing is called.
        val deferred: Deferred<EditTextEvent> = CoroutineHelper.asyncCallback(coroutineContext) { _, cont ->
            (photoViewContainer?.hostActivity as? FragmentWatermark.WatermarkListener)?.onAwaitResult(item, cont, false, ItemType.WaterMarkName)
        }

        return deferred
    }
}

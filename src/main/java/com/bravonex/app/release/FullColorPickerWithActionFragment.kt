/*
 * Color picker shown over PhotoGridActivity that recolours the selected item's text, stroke or
 * background, chosen by the "source" argument that newInstance stores. When the view is created,
 * it records the item's current colour for that source. It then launches a coroutine that reads
 * colours from the view model's colour channel and applies each one live. Either button sends 1
 * over the result channel set by setColorChannel, if there is one, and asks the activity to remove
 * the fragment by TAG. The cancel button first writes back the recorded colour, which undoes the
 * live changes.
 */
package com.bravonex.app.release

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bravonex.app.R
import com.bravonex.app.release.editable.EditableItem
import com.bravonex.baselib.config.AppLogger
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch

class FullColorPickerWithActionFragment : FullColorPickerFragment() {

    /**
     * Holds the colour from before editing. It is null if no TextItem was selected or source is
     * not 0–2, and then applyColor neither writes nor redraws.
     */
    private var currentColor: Int? = null

    /**
     * Null when there are no arguments and 0 when the key is missing. Any value outside 0–2 makes
     * every when below skip its branches.
     */
    private var source: Int? = null
    private var autoClose = false
    /**
     * If this is null, neither button sends a result or calls closePicker, but both still ask the
     * activity to close.
     */
    private var resultChannel: SendChannel<Int>? = null

    fun setShowAction(autoClose: Boolean) {
        this.autoClose = autoClose
    }

    fun isAutoClose(): Boolean {
        return autoClose
    }

    fun setColorChannel(resultChannel: SendChannel<Int>?) {
        this.resultChannel = resultChannel
    }

    fun getResultChannel(): SendChannel<Int>? {
        return resultChannel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so source is already set while the base class runs its
        // onCreate.
        source = arguments?.getInt("source",0)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.color_picker_with_done_cancel_layout, container, false) as? ViewGroup
        // setupButtons finds its buttons through getRootLayout, so this must come before it. If
        // the inflated view is not a ViewGroup, v is null and no buttons get listeners.
        setRootLayout(v)

        // source: 0 = text, 1 = stroke, 2 = background
        val selectedItem = getSelectedTextItem()
        // For example, source 1 stores the stroke colour. This snapshot is never updated
        // afterwards, so cancel restores exactly this value.
        currentColor = when (source) {
            0 -> selectedItem?.getTextColor()
            1 -> selectedItem?.strokeColor
            2 -> selectedItem?.getTextBackgroundColor()

            else -> null
        }

        initColorPicker()

        setupButtons()

        // monitorEvents suspends while waiting for colours until the channel is closed or this
        // coroutine is cancelled.
        launch {
            monitorEvents()
        }

        return v
    }

    override fun onStop() {
        super.onStop()

        // Posts state 1 on every stop. If there is no view model, nothing is posted.
        getViewModel()?.getStateEvents()?.post(1)
    }

    private fun setupButtons() {
        getRootLayout()?.let { view ->
            view.findViewById<TextView>(R.id.cancelBtn).setOnClickListener {
                // Overwrites whatever switchTextColor applied live with the colour captured in
                // onCreateView.
                applyColor()
                getResultChannel()?.let {
                    // closePicker only runs when auto-close was requested, and always before trySend(1)
                    // is called.
                    if (isAutoClose()) {
                        closePicker()
                    }
                    it.trySend(1)
                }
                notifyActivityToClose()
            }

            view.findViewById<TextView>(R.id.doneBtn).setOnClickListener {
                getResultChannel()?.let {
                    if (isAutoClose()) {
                        closePicker()
                    }
                    it.trySend(1)
                }
                notifyActivityToClose()
            }
        }
    }

    /**
     * Writes currentColor back to the selected TextItem for the current source, then redraws. If
     * no TextItem is selected, only the redraw happens.
     */
    fun applyColor() {
        currentColor?.let { selectedColor ->
            getSelectedTextItem()?.let { ti ->
                when (source) {
                    0 -> ti.setTextColor(selectedColor)
                    1 -> ti.strokeColor = selectedColor
                    2 -> ti.setTextBackgroundColor(selectedColor)
                }
            }
            invalidatePhotoView()
        }
    }

    private fun invalidatePhotoView() {
        val maybeActivity = activity
        if (maybeActivity is PhotoGridActivity){
            maybeActivity.getPhotoView()?.invalidate()
        }
    }

    /**
     * Applies the received colours one at a time, in order. Without a view model it returns at
     * once and no live updates happen.
     */
    private suspend fun monitorEvents() {
        val maybeViewModel = getViewModel()
        maybeViewModel?.let {
            for (color in it.getColorChannel()) {
                switchTextColor(color)
            }
        }
    }

    /**
     * Returns an item only from a PhotoGridActivity's photo view, and only if it is a TextItem;
     * every other case gives null.
     */
    private fun getSelectedTextItem(): TextItem? {
        val maybeActivity = activity
        if (maybeActivity is PhotoGridActivity){
            return maybeActivity.getPhotoView()?.selectedItem as? TextItem
        }
        return null
    }

    private fun notifyActivityToClose() {
        val maybeActivity = activity
        if (maybeActivity is PhotoGridActivity){
            maybeActivity.closeFragmentByTag(TAG)
        }
    }

    /**
     * Unlike getSelectedTextItem, this also accepts an EditableItem, whose stroke is set through
     * setStrokeColor. Any other selected type is reported as an exception and left unchanged, and
     * it does nothing when nothing is selected.
     */
    private fun switchTextColor(color: Int) {
        val maybeActivity = activity
        if (maybeActivity is PhotoGridActivity) {
            if (maybeActivity.getPhotoView() != null) {
                // The logged boolean is true when the photo view has no selected item.
                AppLogger.log("switchTextColor - activity.getPhotoView().getSelectedItem() = " + (maybeActivity.getPhotoView().selectedItem == null))
            }else{
                AppLogger.report(Exception("switchTextColor - NO PHOTO_VIEW"))
            }
            val maybeView = maybeActivity.getPhotoView()
            maybeView?.let {
                it.selectedItem?.let { selectedBaseItem ->
                    if (selectedBaseItem is TextItem) {
                        val textItem = selectedBaseItem
                        when (source) {
                            0 -> textItem.setTextColor(color)
                            1 -> textItem.strokeColor = color
                            2 -> textItem.setTextBackgroundColor(color)
                        }
                        maybeActivity.getPhotoView().invalidate()
                    } else if (selectedBaseItem is EditableItem) {
                        val textItem = selectedBaseItem
                        when (source) {
                            0 -> textItem.setTextColor(color)
                            1 -> textItem.setStrokeColor(color)
                            2 -> textItem.setTextBackgroundColor(color)
                        }
                        maybeActivity.getPhotoView().invalidate()
                    } else {
                        AppLogger.report(Exception("switchTextColor - BUT NOT A TextItem, baseItem = " + selectedBaseItem.javaClass.name))
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * This is the tag passed to closeFragmentByTag when either button is pressed.
         */
        @JvmField
        var TAG = "FullColorPickerWithActionFragment"

        /**
         * The mode is stored under "source", which onCreate reads: 0 text, 1 stroke, 2 background.
         */
        fun newInstance(mode: Int): FullColorPickerWithActionFragment {
            val f = FullColorPickerWithActionFragment()
            val args = Bundle()
            args.putInt("source", mode)
            f.arguments = args
            return f
        }
    }
}

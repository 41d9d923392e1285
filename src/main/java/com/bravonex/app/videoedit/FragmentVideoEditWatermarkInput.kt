/*
 * Shows a single-line text input for editing a watermark item's text, applies the result to that
 * item and reports how the input closed. create hands in the item and an optional continuation,
 * and onAttach takes the listener and layer holder from the host. onCreateView fills the field
 * from WatermarkUtils and raises the keyboard on first draw. Confirm runs confirmInput, which
 * resizes, stores and re-centers the text and then resumes the continuation with Full; a
 * background tap removes the fragment and resumes it with Compact. Both of these paths clear the
 * continuation afterwards.
 */
package com.bravonex.app.videoedit

import android.content.Context
import android.graphics.PointF
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import com.bravonex.app.R
import com.bravonex.app.common.utils.DensityUtils
import com.bravonex.app.databinding.WatermarkInputBinding
import com.bravonex.app.release.ActionListener
import com.bravonex.app.release.item.EditableItem
import com.bravonex.app.watermark.events.EditTextEvent
import com.bravonex.app.watermark.ui.FragmentWatermark
import com.bravonex.baselib.common.CommonBaseFragment
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.config.AppLogger
import com.bravonex.baselib.config.Logger
import com.bravonex.baselib.watermark.WatermarkUtils
import kotlin.coroutines.Continuation
import kotlinx.coroutines.isActive

class FragmentVideoEditWatermarkInput : CommonBaseFragment(), View.OnClickListener, EditorCallback {

    private lateinit var binding: WatermarkInputBinding
    private var inputMethodManager: InputMethodManager? = null
    private var lengthLimit: Int = 0

    /**
     * Set only by create, so the fragment must be built through it; any earlier use throws because
     * the property is uninitialized.
     */
    private lateinit var watermarkView: EditableItem
    private var listener: FragmentWatermark.WatermarkListener? = null
    /**
     * Set only when the host context is an ActionListener; confirmInput reads it, so the host must
     * be one.
     */
    private lateinit var layerHolder: ActionListener

    /**
     * Resumed with Compact on cancel or back and with Full on confirm; cancel and confirm then set
     * it to null, so neither resumes it twice.
     */
    private var continuation: Continuation<EditTextEvent>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentWatermark.WatermarkListener) {
            listener = context
        }
        if (context is ActionListener) {
            layerHolder = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        binding = WatermarkInputBinding.inflate(inflater, container, false)

        setupEditText()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        inputMethodManager?.apply {
            // Inside apply, isActive is the input method manager's own check, because a member
            // wins over the imported coroutine extension; the keyboard is hidden before the
            // reference is dropped.
            if (isActive) hideSoftKeyboard()
        }

        inputMethodManager = null
    }

    private fun setupEditText() {
        // Runs from onCreateView, while the fragment is attached to its activity.
        inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager

        val text = WatermarkUtils.getWatermarkText()

        binding.editText.apply {
            imeOptions = EditorInfo.IME_ACTION_DONE
            inputType = EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            setSingleLine()

            // The stored text fills the field only when it is not the "No Edit" marker, is
            // non-empty and passes isValidText, with the cursor placed at its end; the marker or
            // an empty text shows the hint instead, and an invalid text leaves the field empty
            // with no hint.
            if ("No Edit" != text) {
                if (!TextUtils.isEmpty(text)) {
                    if (WatermarkUtils.isValidText(text)) {
                        setText(text)
                        setSelection(text.length)
                    } else {
                        setText("")
                    }
                } else {
                    hint = getString(R.string.watermark_hint)
                }
            } else {
                hint = getString(R.string.watermark_hint)
            }

            gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            // Nothing sets lengthLimit, and LengthFilter(0) would refuse every character: 0 means no limit.
            filters = if (lengthLimit > 0) arrayOf<InputFilter>(InputFilter.LengthFilter(lengthLimit)) else arrayOf()
            // Bring up the keyboard once the edit text is about to be drawn
            viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Removed on its first call so the keyboard is raised only once; returning
                    // true lets that draw go ahead.
                    viewTreeObserver.removeOnPreDrawListener(this)
                    showSoftKeyboard()
                    return true
                }
            })
        }

        binding.editTextFg.apply {
            visibility = View.GONE
        }

        binding.frameBackground.setOnClickListener(this)
        binding.confirmButton.setOnClickListener(this)
    }

    private fun showSoftKeyboard() {
        binding.editText.requestFocus()
        inputMethodManager?.let {
            it.showSoftInput(binding.editText, 0)
        }
    }

    private fun hideSoftKeyboard() {
        binding.editText.clearFocus()
        inputMethodManager?.hideSoftInputFromWindow(
            binding.editText.windowToken, 0)
    }

    override fun onClick(view: View) {
        when (view.id) {
            // A tap on the background counts as cancel: the fragment is removed and the caller
            // hears Compact.
            R.id.btn_cancel, binding.frameBackground.id -> {
                dismissSelf()
                continuation?.resumeWith(Result.success(EditTextEvent.Compact))
                continuation = null
                listener?.onWatermarkAdded()
            }
            R.id.confirm_button -> {
                confirmInput()
                listener?.onWatermarkAdded()
            }
        }
    }

    private fun confirmInput() {
        val originPoint = watermarkView.getCenter()
        try {
            // The wrap width is 80% of the canvas width, or of the screen width when there is no
            // canvas: a 1000 px canvas gives 800.
            val imageRange = ((layerHolder.getCanvasView()?.width
                ?: DensityUtils.getScreenWidth(TheApplication.getAppContext())) * 0.8f).toInt()
            watermarkView.updateText(binding.editText.text.toString(),
                imageRange)
            WatermarkUtils.setWatermarkText(binding.editText.text.toString())
            watermarkView.setEdited(true)
            watermarkView.updateSpans(binding.editText.editableText)
            // The center read before updateText and the one read after it are both handed to
            // moveCenter.
            val tempPoint = watermarkView.getCenter()
            watermarkView.moveCenter(PointF(originPoint[0],
                originPoint[1]), PointF(tempPoint[0], tempPoint[1]))
            watermarkView.setRenderFailed(false)
            AppLogger.log("FragmentVideoEditWatermarkInput confirm text change")
            hideSoftKeyboard()
            dismissSelf()
        } catch (e: OutOfMemoryError) {
            AppLogger.log("FragmentVideoEditWatermarkInput showOOMDialogFragment")
            val tempPoint = watermarkView.getCenter()
            watermarkView.moveCenter(PointF(originPoint[0],
                originPoint[1]), PointF(tempPoint[0], tempPoint[1]))
            watermarkView.setRenderFailed(true)
        }

        // Reached after either branch, so the caller hears Full even after a render failure.
        Logger.log("continuation active state = ${continuation?.context?.isActive}")
        continuation?.resumeWith(Result.success(EditTextEvent.Full))
        continuation = null
    }

    private fun dismissSelf() {
        // A null fragment manager means the fragment is not attached, so there is nothing to
        // remove.
        val fragmentManager = fragmentManager ?: return
        fragmentManager.beginTransaction()
            .remove(this)
            .commit()
    }

    override fun onBackPressed(): Boolean {
        // Tells the caller that the input closed without being confirmed.
        continuation?.resumeWith(Result.success(EditTextEvent.Compact))
        return false
    }

    override fun onPlaybackStateChanged(state: EditorCallback.PlaybackState) {}

    override fun isBlocked() = false

    companion object {
        /** The input for the text of item (a watermark's text); cont, if any, hears how it closed. */
        @JvmStatic
        fun create(item: EditableItem, cont: Continuation<EditTextEvent>?): FragmentVideoEditWatermarkInput {
            val fragment = FragmentVideoEditWatermarkInput()
            fragment.watermarkView = item
            fragment.continuation = cont
            return fragment
        }
    }
}

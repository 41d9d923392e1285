/*
 * Edits the text of one EditableItem in an overlay with a soft keyboard, an alignment tool bar,
 * confirm and cancel buttons, and an entry to a template panel. The companion's create() stores
 * the item, an optional continuation and a character limit, and onCreateView() inflates the
 * binding, loads the starting text in setupViews() and registers for global layout changes.
 * onGlobalLayout() infers the keyboard state from the visible window frame and calls
 * updateKeyboardLayout(), which commits through applyText() when the keyboard closes unless the
 * edit was cancelled. applyText() writes the text into the item, keeps its center in place and
 * hides the tool bar, and animateToolBar() then ends in dismissEditor(), which removes the
 * fragment or opens the pending panel. The continuation is nulled after every resume, so the
 * caller is resumed at most once, with Full after a commit or Compact otherwise.
 */
package com.bravonex.app.release

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.Layout
import android.text.Selection
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bravonex.app.R
import com.bravonex.app.common.AppState
import com.bravonex.app.common.util.DensityUtils
import com.bravonex.app.databinding.TextEditBinding
import com.bravonex.app.release.item.EditableItem
import com.bravonex.app.watermark.events.EditTextEvent
import com.bravonex.baselib.common.CommonBaseFragment
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.config.AppLogger
import com.bravonex.baselib.util.BooleanArgumentDelegate
import com.bravonex.baselib.util.IntArgumentDelegate
import java.lang.ref.WeakReference
import java.util.ArrayList
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/**
 * Acts as its own click, item-click and global-layout listener, and as a coroutine scope backed by
 * a MainScope.
 */
@Suppress("unused")
class FragmentTextEditNew : CommonBaseFragment(), View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, CoroutineScope {
    //region Companion
    companion object {
        /**
         * Only showToolBar and maxWordCount go through argument delegates, while the item and
         * continuation are plain fields, so onCreateView returns no view for an instance that has
         * no item set.
         */
        @JvmStatic
        fun create(
            item: EditableItem,
            continuation: Any?,
            showToolBar: Boolean,
            baseItemType: BaseItemType
        ): FragmentTextEditNew {
            val fragment = FragmentTextEditNew()

            fragment.showToolBar = showToolBar
            fragment.textItem = item

            // A continuation of any other type is ignored and the field stays null, so later
            // resumes are skipped.
            if (continuation is Continuation<*>) {
                @Suppress("UNCHECKED_CAST")
                val cont = continuation as Continuation<EditTextEvent>
                fragment.setContinuation(cont)
            }

            // The limit counts characters, not words: afterTextChanged cuts the text to its first
            // 50 characters.
            if (baseItemType == BaseItemType.LimitedText || baseItemType == BaseItemType.LimitedCaption || baseItemType == BaseItemType.LimitedLabel) {
                fragment.maxWordCount = 50
            }

            return fragment
        }

        /**
         * Exposes the private tag value that the companion holds.
         */
        @JvmStatic
        val tagName: String
            get() = tag

        private var tag = "FragmentTextEditNew"

        /**
         * Read once per process; joinLines() dereferences it with !!, so a missing property would
         * throw there.
         */
        private val lineSeparator: String? = System.getProperty("line.separator")
    }
    //endregion

    //region Properties
    private var callback: EditCallback? = null
    /**
     * Taken from the host activity in onAttach when it implements ActionListener; onClick ignores
     * every click while this is null.
     */
    private var editorListener: ActionListener? = null
    private var inputMethodManager: InputMethodManager? = null
    private lateinit var binding: TextEditBinding
    /**
     * The text shown when the editor opens, restored by restoreText() when the committed text is
     * blank.
     */
    private var initialText: String? = null
    private var textItem: EditableItem? = null
    /**
     * Chooses in applyText() whether the text is rebuilt from the laid-out lines or read as it is.
     */
    private var editTextEnabled = false
    /**
     * Set by the cancel button and cleared by applyText(); while set, a keyboard close does not
     * commit the text.
     */
    private var cancelled = false
    /**
     * Both are maintained only by onGlobalLayout(), and keyboardHeight is 0 whenever the keyboard
     * is treated as hidden.
     */
    private var keyboardVisible = false
    private var keyboardHeight = 0
    /**
     * Target state of the last animated tool bar change; the animated path of animateToolBar()
     * does nothing when the wanted state equals it.
     */
    private var toolBarVisible = false
    /**
     * Set when the template or recent panel is requested while the keyboard is up, so
     * dismissEditor() opens it after the tool bar has faded out; openRecent picks which one.
     */
    private var returnToTemplate = false
    private var alignment: Layout.Alignment? = Layout.Alignment.ALIGN_NORMAL
    /**
     * Filled by splitLines() in applyText() and consumed right after by joinLines().
     */
    private var lines: List<CharSequence> = ArrayList()
    /**
     * Set in onCreateView and read by the back-key listener.
     */
    private var fragmentRef: WeakReference<FragmentTextEditNew>? = null

    private var continuation: Continuation<EditTextEvent>? = null

    /**
     * Argument-backed, default true; when false, the tool bar changes skip the fade animations and
     * act on the keyboard at once.
     */
    var showToolBar: Boolean by BooleanArgumentDelegate(true)
    private var animating: Boolean by BooleanArgumentDelegate(false)
    private var openRecent = false
    /**
     * A value of -1 or any other non-positive value disables the length limit in textWatcher.
     */
    private var maxWordCount: Int by IntArgumentDelegate(-1)

    //endregion

    fun setContinuation(continuation: Continuation<EditTextEvent>) {
        this.continuation = continuation
    }

    /**
     * True only in template mode when the starting text equals, ignoring case, one of the three
     * FontNames defaults, so clearEditText() empties placeholder text but keeps real user text.
     */
    private fun isEditAllowed(): Boolean {
        return (initialText != null) && AppState.isTemplateMode() && ((FontNames.DEFAULT_TEXT.equals(
            initialText,
            true
        )) || (FontNames.DEFAULT_TITLE.equals(initialText, true)) || (FontNames.DEFAULT_SUBTITLE.equals(initialText, true)))
    }

    /**
     * The getter reads scope at call time, so declaring scope below it is fine.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private val scope: CoroutineScope = MainScope()

    /**
     * Puts a line separator after every line but the last unless the line already contains one.
     * With layout lines "hello ", "world\n" and "again", the result is "hello ", separator,
     * "world\n", "again", so soft wraps become hard breaks.
     */
    private fun joinLines(): StringBuilder {
        val result = StringBuilder()
        val lineCount = lines.size

        for (line in 0 until lineCount) {
            val curLine = lines[line]

            if (line == lineCount - 1) {
                result.append(curLine.toString())
            } else {
                if (!curLine.toString().contains(lineSeparator!!)) {
                    result.append(curLine.toString()).append(lineSeparator)
                } else {
                    result.append(curLine.toString())
                }
            }
        }

        return result
    }

    /**
     * Lets the host activity hold draft text and alignment while the template panel covers the
     * editor; setupViews() reads them back when the item has no text of its own, and commit and
     * cancel clear them.
     */
    interface EditCallback {
        var alignment: Layout.Alignment?

        var text: String?
    }

    fun getFragmentRef(): WeakReference<FragmentTextEditNew>? {
        return fragmentRef
    }

    /**
     * The cast to AppCompatActivity throws for other hosts, while the callback and the listener
     * are both optional.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity as AppCompatActivity
        this.callback = activity as? EditCallback
        this.editorListener = activity as? ActionListener
    }

    /**
     * While the toolbar is shown, the content is sized to the height left above the keyboard.
     * Opening the keyboard closes an open template panel, and closing the keyboard commits the
     * text unless the edit was cancelled.
     */
    fun updateKeyboardLayout(keyboardOpen: Boolean, statusHeight: Int) {
        if (activity != null) {
            if (showToolBar) {
                binding.contentLayout.layoutParams.height = statusHeight
                binding.contentLayout.requestLayout()
            }

            if (keyboardOpen) {
                val templateFragment = activity?.supportFragmentManager?.findFragmentByTag("inner_text_template") as? FragmentTextTemplate

                if (null != templateFragment) {
                    templateFragment.dismissTemplate()
                    showButtons()
                    toggleToolBar(true)
                }
            } else if (!cancelled) {
                applyText()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without an item no view is built and no layout listener is registered, which is why
        // onDestroyView checks the binding.
        fragmentRef = WeakReference(this)

        if (textItem != null) {
            binding = TextEditBinding.inflate(
                inflater,
                container,
                false
            )

            setupViews()
            val root = binding.getRoot().getRootView()
            // The listener is on the window's root view so that the keyboard resizing the window
            // is seen; onDestroyView removes it.
            root.getViewTreeObserver().addOnGlobalLayoutListener(this)

            return binding.getRoot()
        }

        return null
    }

    /**
     * The order matters: the text is set before clearEditText() tests it, the cursor is then moved
     * to the end, and textWatcher is attached only at the first pre-draw, so the starting text is
     * not cut to the limit until the next edit.
     */
    private fun setupViews() {
        // Tapping the background outside the tool bar commits the text; the empty listener on the
        // tool bar keeps taps there from reaching the root.
        binding.root.setOnClickListener {
            applyText()
        }
        inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        binding.textTemplate.setOnClickListener(this)

        binding.textRecent.visibility = View.GONE

        val editText2 = binding.editText
        // The input type changes only in template mode, and upper-case input adds automatic
        // capitals on top of multi-line text.
        if (AppState.isTemplateMode()) {
            if (AppState.isUpperCaseInput()) {
                editText2.setInputType(
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                )
            } else {
                editText2.setInputType(
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                )
            }
        }

        // setBreakStrategy exists only from API 23.
        if (Build.VERSION.SDK_INT >= 23) {
            editText2.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE)
        }

        // Back key down with the tool bar shown hides it and removes the fragment; returning true
        // consumes the key, and other keys pass through.
        if (binding.editText is EditTextWithKeyListener) {
            (binding.editText as EditTextWithKeyListener).setKeyImeChangeListener(object :
                EditTextWithKeyListener.KeyImeChangeListener {
                override fun onKeyIme(keyCode: Int, event: KeyEvent?): Boolean {
                    if (event != null && event.action == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK && showToolBar
                    ) {
                        // Dismiss right away unless the template panel is open
                        val immediateUpdate = if (showToolBar) {
                            // The hide skips the fade and acts at once exactly when the template
                            // fragment is found; otherwise the tool bar fades out before the
                            // fragment is removed.
                            activity?.supportFragmentManager?.findFragmentByTag("inner_text_template") != null
                        } else {
                            true
                        }
                        getFragmentRef()?.get()?.animateToolBar(
                            false,
                            true,
                            immediateUpdate
                        )
                        return true
                    }
                    return false
                }
            })
        }

        // The starting text comes from the item's own text, then from the host's draft, and
        // otherwise is empty with the item's alignment.
        if (null != textItem) {
            if (!TextUtils.isEmpty(textItem!!.getContentText())) {
                initialText = textItem!!.getContentText()
                alignment = textItem!!.getLayoutAlignment()
            } else if (!TextUtils.isEmpty(callback?.text)) {
                initialText = callback?.text
                alignment = callback?.alignment
            } else {
                initialText = ""
                alignment = textItem!!.getLayoutAlignment()
            }

            editText2.setText(initialText)
        }

        clearEditText()

        binding.textToolBar.setOnClickListener { }
        binding.btnCancel.setOnClickListener(this)
        binding.btnConfirm.setOnClickListener(this)

        Selection.setSelection(editText2.text, editText2.length())

        // Returning false cancels the current draw pass; once the input method manager is present,
        // the listener shows the tool bar and keyboard, removes itself and attaches the length
        // watcher.
        editText2.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (inputMethodManager != null) {
                    toggleToolBar(true)
                    editText2.viewTreeObserver.removeOnPreDrawListener(this)
                    editText2.addTextChangedListener(textWatcher)
                }
                return false
            }
        })

        // Highlights the button for the current alignment and sets matching gravity; a null
        // alignment is treated as left.
        if (alignment == Layout.Alignment.ALIGN_CENTER) {
            binding.btnLeftAlign.setTextColor(Color.parseColor("#FFFFFF"))
            binding.btnCenterAlign.setTextColor(Color.parseColor("#00dcec"))
            binding.btnRightAlign.setTextColor(Color.parseColor("#FFFFFF"))
            binding.editText.setGravity(Gravity.CENTER)
        } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
            binding.btnLeftAlign.setTextColor(Color.parseColor("#FFFFFF"))
            binding.btnCenterAlign.setTextColor(Color.parseColor("#FFFFFF"))
            binding.btnRightAlign.setTextColor(Color.parseColor("#00dcec"))
            binding.editText.setGravity(Gravity.RIGHT)
        } else if (alignment == null || alignment == Layout.Alignment.ALIGN_NORMAL) {
            binding.btnLeftAlign.setTextColor(Color.parseColor("#00dcec"))
            binding.btnCenterAlign.setTextColor(Color.parseColor("#FFFFFF"))
            binding.btnRightAlign.setTextColor(Color.parseColor("#FFFFFF"))
            binding.editText.setGravity(Gravity.LEFT)
        }

        binding.btnLeftAlign.setOnClickListener(this)
        binding.btnCenterAlign.setOnClickListener(this)
        binding.btnRightAlign.setOnClickListener(this)
        // Starts hidden to match toolBarVisible being false, so the first toggleToolBar(true)
        // fades it in.
        binding.textToolBar.visibility = View.GONE
    }

    /**
     * The view is focused first because showSoftInput acts on the focused view.
     */
    fun showKeyboard() {
        binding.editText.requestFocus()
        inputMethodManager?.showSoftInput(binding.editText, 0)
    }

    private fun hideKeyboard() {
        binding.editText.clearFocus()
        inputMethodManager?.hideSoftInputFromWindow(binding.editText.windowToken, 0)
    }

    private fun showOomDialog() {
        val oomDialogFragment = AddTextViewOOMDialogFragment()
        val childFragmentManager = childFragmentManager
        // commitAllowingStateLoss lets the dialog be added even after the host state has been
        // saved.
        childFragmentManager.beginTransaction().add(oomDialogFragment, "oomFragment").commitAllowingStateLoss()
    }

    /**
     * Resumes a still-pending continuation with Compact so the caller is never left suspended,
     * then asks a PhotoGridActivity host to redraw and clears its editing flag.
     */
    override fun onDetach() {
        super.onDetach()

        if (null != continuation) {
            continuation!!.resumeWith(Result.success(EditTextEvent.Compact))
        }
        continuation = null

        if (context is PhotoGridActivity) {
            val drawView = (context as PhotoGridActivity).getPhotoView()
            drawView?.invalidate()
            (context as PhotoGridActivity).setTextEditing(false)
        }
    }

    /**
     * Reports event 8193 with the item and the cancelled flag before the item and activity
     * references are cleared.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        AppLogger.log("FragmentTextEditNew onDestroyView")
        editorListener?.onEditEvent(8193, textItem, cancelled)

        inputMethodManager = null
        textItem = null
        activity = null

        if (::binding.isInitialized) {
            val root = binding.getRoot().getRootView()
            root.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

    /**
     * A non-String adapter item gives null, which TextView shows as empty text.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val baseAdapter = parent.adapter as? BaseAdapter
        if (null != baseAdapter) {
            binding.editText.setText(baseAdapter.getItem(position) as? String)
        }
    }

    override fun onClick(v: View) {
        // Every button, including cancel, is ignored while the listener is missing or refuses the
        // click.
        if ((editorListener == null) || !editorListener!!.canHandleClick()) {
            return
        }

        when (v.id) {
            R.id.btn_confirm -> {
                AppLogger.log("FragmentTextEditNew onClick btn_confirm")
                applyText()
            }
            R.id.btn_cancel -> {
                // Setting cancelled keeps the coming keyboard close from committing; the draft is
                // cleared and the fragment removed, immediately when no tool bar is shown, and the
                // caller is resumed with Compact.
                cancelled = true
                AppLogger.log("FragmentTextEditNew onClick btn_cancel")

                if (callback != null) {
                    callback!!.text = ""
                    callback!!.alignment = null
                }

                animateToolBar(false, true, !showToolBar)
                if (null != continuation) {
                    continuation!!.resumeWith(Result.success(EditTextEvent.Compact))
                }
                continuation = null
            }
            R.id.btn_left_align -> {
                AppLogger.log("FragmentTextEditNew onClick btn_left_align")
                binding.btnLeftAlign.setTextColor(Color.parseColor("#00dcec"))
                binding.btnCenterAlign.setTextColor(Color.parseColor("#FFFFFF"))
                binding.btnRightAlign.setTextColor(Color.parseColor("#FFFFFF"))
                binding.editText.setGravity(Gravity.LEFT)

                // The item is changed and event 8194 sent only when the alignment really changes,
                // so repeated taps only recolor the buttons.
                if (textItem?.getLayoutAlignment() != Layout.Alignment.ALIGN_NORMAL) {
                    textItem?.setLayoutAlignment(Layout.Alignment.ALIGN_NORMAL)
                    editorListener?.onEditEvent(8194)
                }
            }
            R.id.btn_center_align -> {
                AppLogger.log("FragmentTextEditNew onClick btn_center_align")
                binding.btnLeftAlign.setTextColor(Color.parseColor("#FFFFFF"))
                binding.btnCenterAlign.setTextColor(Color.parseColor("#00dcec"))
                binding.btnRightAlign.setTextColor(Color.parseColor("#FFFFFF"))
                binding.editText.setGravity(Gravity.CENTER)
                if (textItem?.getLayoutAlignment() != Layout.Alignment.ALIGN_CENTER) {
                    textItem?.setLayoutAlignment(Layout.Alignment.ALIGN_CENTER)
                    editorListener?.onEditEvent(8194)
                }
            }
            R.id.btn_right_align -> {
                AppLogger.log("FragmentTextEditNew onClick btn_right_align")
                binding.btnLeftAlign.setTextColor(Color.parseColor("#FFFFFF"))
                binding.btnCenterAlign.setTextColor(Color.parseColor("#FFFFFF"))
                binding.btnRightAlign.setTextColor(Color.parseColor("#00dcec"))
                binding.editText.setGravity(Gravity.RIGHT)
                if (textItem?.getLayoutAlignment() != Layout.Alignment.ALIGN_OPPOSITE) {
                    textItem?.setLayoutAlignment(Layout.Alignment.ALIGN_OPPOSITE)
                    editorListener?.onEditEvent(8194)
                }
            }
            R.id.textRecent -> {
                AppLogger.log("FragmentTextEditNew onClick text recent")
                // The draft is saved so setupViews() can restore it if the item has no text; with
                // the keyboard up, opening the panel is deferred until the tool bar fade ends in
                // dismissEditor().
                if (callback != null) {
                    callback!!.text = binding.editText.text.toString()
                    callback!!.alignment = textItem?.getLayoutAlignment()
                }

                if (keyboardVisible) {
                    returnToTemplate = true
                    openRecent = true
                    toggleToolBar(false)
                } else {
                    notifyRecent()
                    hideButtons()
                }
            }
            R.id.text_template -> {
                AppLogger.log("FragmentTextEditNew onClick text_template")
                if (callback != null) {
                    callback!!.text = binding.editText.text.toString()
                    callback!!.alignment = textItem?.getLayoutAlignment()
                }

                if (keyboardVisible) {
                    returnToTemplate = true
                    openRecent = false
                    toggleToolBar(false)
                } else {
                    notifyTemplate()
                    hideButtons()
                }
            }
            R.id.edit_text -> toggleToolBar(true)
        }
    }

    /**
     * Tracks whether the text holds anything besides whitespace and enforces maxWordCount after
     * each change.
     */
    val textWatcher: TextWatcher = object : TextWatcher {
        private var validText = false

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val text: String = s.toString()
            // Trims characters at or below space from both ends, like String.trim(): for "  a "
            // the start stops at index 2, the end steps back to 2, and the trimmed length 1 makes
            // validText true, while all-blank text ends with length 0.
            var a = 0
            var b = text.length - 1
            var foundNonWhite = false

            while (a <= b) {
                val c = if (!foundNonWhite) text[a] else text[b]
                val isWhite = c.code <= ' '.code

                if (!foundNonWhite) {
                    if (!isWhite) {
                        foundNonWhite = true
                    } else {
                        a++
                    }
                } else {
                    if (!isWhite) {
                        break
                    }
                    b--
                }
            }
            val trim = text.subSequence(a, b + 1).toString().length
            if (trim > 0) validText = true else validText = false

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun afterTextChanged(s: Editable) {
            // The watcher removes itself before setText so the truncation does not trigger it
            // again. With a limit of 50, pasting up to 60 characters keeps the first 50 and puts
            // the cursor after them.
            if (maxWordCount > 0 && s.length > maxWordCount) {
                val txt = s.toString().substring(0, maxWordCount)
                binding.editText.removeTextChangedListener(this)
                binding.editText.setText(txt)
                binding.editText.setSelection(txt.length)
                binding.editText.addTextChangedListener(this)
            }
        }
    }

    fun clearEditText() {
        if (isEditAllowed()) {
            // Clears the editable in place so the cursor and input connection stay valid.
            binding.editText.editableText?.clear()
        }
    }

    private fun restoreText() {
        binding.editText.setText(initialText)
    }

    /**
     * The offsets are minus (item left edge − 5dp) horizontally and minus (item top edge − 5dp)
     * vertically. The edges are computed from the center and the item size, and the x center is
     * truncated to an Int first.
     */
    private fun adjustPosition() {
        val startX = DensityUtils.dpToPx(activity, 5f)
        val startY = DensityUtils.dpToPx(activity, 5f)

        if (textItem != null) {
            // With a center of (300.7, 400), width 200, height 100 and 5dp equal to 10px, the move
            // is (-(300 - 100 - 10), -(400 - 50 - 10)) = (-190, -340), so the left edge goes from
            // 200 to 10.
            textItem!!.moveBy(
                -(textItem!!.getCenter()[0].toInt() - textItem!!.getItemWidth() / 2f - startX),
                -(textItem!!.getCenter()[1] - textItem!!.getItemHeight() / 2f - startY)
            )
        }
    }


    // Applies the edited text to the item
    private fun applyText() {
        // Clears cancelled and the host draft first, since a commit ends any cancel or template
        // round-trip.
        cancelled = false

        if (callback != null) {
            callback!!.text = ""
            callback!!.alignment = null
        }

        val keyListener: EditTextWithKeyListener? = if (editTextEnabled) {
            binding.editText
        } else {
            null
        }

        val text: StringBuilder = if (keyListener != null) {
            lines = splitLines(keyListener)
            joinLines()
        } else {
            StringBuilder(binding.editText.text ?: "")
        }

        // Text that is empty or only whitespace, such as "   ", is replaced by the starting text
        // rather than committed.
        if (!TextUtils.isEmpty(text.toString())
            && !TextUtils.isEmpty(text.toString().replace("\\s*".toRegex(), ""))
        ) {
            binding.editText.setText(text)
        } else {
            restoreText()
        }

        if (null != textItem) {
            // The center is read before the update so moveCenter() can shift the resized item back
            // to where it was centered.
            val point = textItem!!.getCenter()
            try {
                val canvas = editorListener?.getCanvasView()
                val w: Int
                w = if (canvas != null) {
                    canvas.width
                } else {
                    DensityUtils.getScreenWidth(TheApplication.getAppContext())
                }

                // The item wraps at 80% of the canvas or screen width, for example 864 px on a
                // 1080 px wide canvas.
                val x = (0.8 * w).toInt()

                textItem!!.updateText(binding.editText.text.toString(), x)
                textItem!!.setEdited(true)

                textItem!!.updateSpans(binding.editText.editableText)
                val newPoint: FloatArray = textItem!!.getCenter()
                textItem!!.moveCenter(
                    PointF(point[0], point[1]),
                    PointF(newPoint[0], newPoint[1])
                )
                textItem!!.setRenderFailed(false)

                // In template mode without upper-case input the item is then moved so that its
                // top-left corner sits 5dp from the origin.
                if (AppState.isTemplateMode() && !AppState.isUpperCaseInput()) {
                    adjustPosition()
                }

                AppLogger.log("FragmentTextEditNew confirm text change")
                // Hides the tool bar and removes the fragment, at once when no tool bar is shown.
                animateToolBar(false, true, !showToolBar)
            } catch (e: OutOfMemoryError) {
                AppLogger.log("FragmentTextEditNew showOOMDialogFragment")
                showOomDialog()

                if (null != textItem) {

                    val newPoint = textItem!!.getCenter()
                    textItem!!.moveCenter(PointF(point[0], point[1]), PointF(newPoint[0], newPoint[1]))
                    textItem!!.setRenderFailed(true)
                }
            }
        }

        // The caller gets Full even when rendering ran out of memory or there was no item.
        if (null != continuation) {
            continuation!!.resumeWith(Result.success(EditTextEvent.Full))
        }
        continuation = null
    }


    /**
     * Slices the laid-out text at each line end, so the pieces joined together give back the full
     * text; "ab cd" wrapped after "ab " gives "ab " and "cd". Before the first layout the list is
     * empty.
     */
    fun splitLines(text: TextView): List<CharSequence> {
        val list = ArrayList<CharSequence>()
        val layout = text.layout
        if (layout != null) {
            var start = 0
            val lineCount = layout.lineCount
            val t = layout.text
            for (i in 0 until lineCount) {
                val end = layout.getLineEnd(i)
                val line = t.subSequence(start, end)
                list.add(line)
                start = end
            }
        }
        return list
    }

    /**
     * Keyboard height is the root height minus the visible frame height; with a root of 2400 and a
     * frame from 0 to 1500 it is 900, above 360, so the keyboard counts as shown and the content
     * gets 1500.
     */
    override fun onGlobalLayout() {
        val rect = Rect()
        binding.root.rootView.getWindowVisibleDisplayFrame(rect)
        val rootHeight = binding.root.rootView.height
        val keyboardSize = rootHeight - rect.bottom + rect.top
        val visibleHeight = rootHeight - keyboardSize
        // The keyboard is treated as shown once it covers more than 15% of the root view
        if (keyboardSize > rootHeight * 0.15) {
            // A change in height while shown, such as a suggestion bar appearing, also re-runs the
            // layout update.
            if (!keyboardVisible || keyboardHeight != keyboardSize) {
                keyboardVisible = true
                keyboardHeight = keyboardSize
                updateKeyboardLayout(true, visibleHeight)
            }
        } else if (keyboardVisible) {
            keyboardVisible = false
            keyboardHeight = 0
            updateKeyboardLayout(false, visibleHeight)
        }
    }

    /**
     * Closes an open template panel, brings the editor back and resumes the caller with Compact,
     * and returns whether it did so.
     */
    override fun isTracingDisabled(): Boolean {
        var acted = false
        val templateFragment = activity?.supportFragmentManager?.findFragmentByTag("inner_text_template") as? FragmentTextTemplate
        if (null != templateFragment) {
            templateFragment.dismissTemplate()
            showButtons()
            toggleToolBar(true)
            if (null != continuation) {
                continuation!!.resumeWith(Result.success(EditTextEvent.Compact))
            }
            continuation = null
            acted = true
        }

        return acted
    }

    private fun hideButtons() {
        binding.btnConfirm.visibility = View.GONE
        binding.btnCancel.visibility = View.GONE
    }

    fun showButtons() {
        binding.btnConfirm.visibility = View.VISIBLE
        binding.btnCancel.visibility = View.VISIBLE
    }

    /**
     * Fades the tool bar when showToolBar is set; otherwise it only shows or hides the keyboard.
     */
    fun toggleToolBar(visibleWanted: Boolean) {
        animateToolBar(visibleWanted, false, !showToolBar)
    }

    /**
     * The immediate path skips the animating and toolBarVisible checks and leaves toolBarVisible
     * unchanged. On the animated path, a show clears animating right after starting the fade, but
     * a hide keeps it set until the fade ends and then calls dismissEditor(), with fillAfter
     * keeping the bar transparent.
     */
    private fun animateToolBar(
        visibleWanted: Boolean,
        dismiss: Boolean,
        immediateUpdate: Boolean
    ) {
        if (immediateUpdate) {
            if (visibleWanted) {
                showKeyboard()
            } else {
                hideKeyboard()
                dismissEditor(dismiss)
            }
        } else {
            if (animating) {
                return
            }

            if (toolBarVisible == visibleWanted) {
                return
            }

            toolBarVisible = visibleWanted
            animating = true

            val container = binding.textToolBar
            if (visibleWanted) {
                container.visibility = View.VISIBLE

                val animation: AlphaAnimation = AlphaAnimation(0f, 1f)
                animation.duration = 150
                animation.startOffset = animationOffset

                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}

                    override fun onAnimationEnd(animation: Animation) {
                        if (binding.toolBarMask != null) {
                            binding.toolBarMask!!.visibility = View.GONE
                        }
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })

                container.startAnimation(animation)
                showKeyboard()
                animating = false
            } else {
                val animation = AlphaAnimation(0.9f, 0f)
                animation.duration = 100
                animation.startOffset = animationOffset
                animation.fillAfter = true

                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}

                    override fun onAnimationEnd(animation: Animation) {
                        animating = false
                        dismissEditor(dismiss)
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })

                container.startAnimation(animation)
                hideKeyboard()
            }
        }
    }

    /**
     * The delay before each fade grows for older API levels, from 100 ms at 28 and above to 350 ms
     * below 23.
     */
    private val animationOffset: Long
        get() = if (Build.VERSION.SDK_INT >= 28) {
            100
        } else if (Build.VERSION.SDK_INT >= 26) {
            200
        } else if (Build.VERSION.SDK_INT >= 24) {
            250
        } else if (Build.VERSION.SDK_INT >= 23) {
            300
        } else {
            350
        }

    /**
     * With dismiss set, the fragment is removed from its manager. Otherwise a deferred panel
     * request is opened, or an open template panel is closed and the editor restored with a
     * Compact resume.
     */
    private fun dismissEditor(dismiss: Boolean) {
        if (dismiss) {
            val fragmentManager = fragmentManager
            if (fragmentManager != null) {
                val ft = fragmentManager.beginTransaction()
                ft?.remove(this)?.commitAllowingStateLoss()
            }
        } else {
            if (returnToTemplate) {
                returnToTemplate = false
                if (openRecent) {
                    notifyRecent()
                } else {
                    notifyTemplate()
                }
                openRecent = false
                hideButtons()
            } else {
                val templateFragment = activity?.supportFragmentManager?.findFragmentByTag("inner_text_template") as? FragmentTextTemplate
                if (null != templateFragment) {
                    templateFragment.dismissTemplate()
                    showButtons()
                    toggleToolBar(true)
                    if (null != continuation) {
                        continuation!!.resumeWith(Result.success(EditTextEvent.Compact))
                    }
                    continuation = null
                }
            }
        }
    }

    /**
     * Set in onAttach and cleared in onDestroyView; updateKeyboardLayout() does nothing while it
     * is null.
     */
    private var activity: AppCompatActivity? = null

    /** The template panel closed without a pick: no template or recent panel is pending any more. */
    fun cancelTemplateLoading() {
        returnToTemplate = false
        openRecent = false
    }

    /** Brings the editor's buttons and tool bar (with the keyboard) back after the template panel closed. */
    fun launchColorPage(show: Boolean) {
        // The binding check makes this a no-op before the view has been inflated.
        if (show && ::binding.isInitialized) {
            showButtons()
            toggleToolBar(true)
        }
    }

    /**
     * Sends event 7, or 8 for the recent list, with no item; opening the panel itself is left to
     * the listener.
     */
    private fun notifyTemplate() = editorListener?.onEditEvent(7, null)

    private fun notifyRecent() = editorListener?.onEditEvent(8, null)

}

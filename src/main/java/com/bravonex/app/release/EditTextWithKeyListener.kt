/*
 * Wraps an EditText so that each non-null key event is handed to a registered listener before the
 * input method receives it. The listener gets the key code and the event, and its Boolean answer
 * becomes the dispatch result.
 */
package com.bravonex.app.release

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.EditText

class EditTextWithKeyListener : EditText {
    /**
     * Null until setKeyImeChangeListener is called.
     */
    private var keyImeChangeListener: KeyImeChangeListener? = null

    interface KeyImeChangeListener {
        fun onKeyIme(keyCode: Int, event: KeyEvent?): Boolean
    }

    constructor(context: Context?) : super(context){
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ){
    }

    constructor(context: Context?, attrs: AttributeSet?, defAttrStyle: Int, defAttrRes: Int) : super(
        context,
        attrs,
        defAttrStyle,
        defAttrRes){
    }

    fun setKeyImeChangeListener(listener: KeyImeChangeListener) {
        keyImeChangeListener = listener
    }

    override fun dispatchKeyEventPreIme(event: KeyEvent?): Boolean {
        if (event != null){
            // Each non-null event ends here with the listener's answer, or false when no listener
            // is set. Only a null event reaches super.
            return keyImeChangeListener?.onKeyIme(event.keyCode, event)?:false
        }
        return super.dispatchKeyEventPreIme(event)
    }
}

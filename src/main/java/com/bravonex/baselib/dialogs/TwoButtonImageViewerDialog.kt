/*
 * Shows an image over a dimmed full-screen window, with optional left and right text buttons and a
 * close button. Each setter stores its value in a field and also updates the view if it already
 * exists, so callers may configure the dialog before or after it is shown. onCreateView binds the
 * views in initViews and then replays every stored value through updateViews. Button clicks report
 * to DialogInterface-style listeners, and the Back key release is routed to a BackPressListener.
 * Listeners and values live only in fields and are not saved in arguments.
 */
package com.bravonex.baselib.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bravonex.baselib.listener.BackPressListener
import com.bravonex.baselib.R
import com.bravonex.baselib.config.Logger
import com.bravonex.baselib.view.IconFontTextView
import com.bravonex.baselib.view.RoundImageView
import java.io.File

class TwoButtonImageViewerDialog : DialogFragment() {

    /**
     * Null until initViews runs, which is why every setter guards with ?.let or ?.apply.
     */
    private var imageView: ImageView? = null
    private var bottomRightView: TextView? = null
    private var bottomLeftView: TextView? = null
    private var cancelButton: IconFontTextView? = null

    private var imageUrl: String? = null
    /**
     * Zero means no resource image. setImageResId hides the view for 0, and updateViews skips both
     * 0 and null.
     */
    private var imageResId: Int? = 0
    private var imageDrawable: Drawable? = null
    private var rightText: String? = null
    private var leftText: String? = null
    private var leftListener: DialogInterface.OnClickListener? = null
    private var rightListener: DialogInterface.OnClickListener? = null
    private var cancelListener: DialogInterface.OnCancelListener? = null
    private var backPressListener: BackPressListener? = null

    private val filePrefix = "file://"
    fun setImageResId(resId: Int?) {
        this.imageResId = resId
        imageView?.let {
            if (resId == 0) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.scaleType = ImageView.ScaleType.CENTER_CROP
                it.setImageResource(resId!!)
            }
        }
    }

    fun setImageUrl(url: String?) {
        this.imageUrl = url
        imageView?.let {
            it.scaleType = ImageView.ScaleType.FIT_CENTER
            Glide.with(it).asBitmap()
                .load(
                    if (imageUrl?.startsWith(filePrefix) == true) {
                        Uri.fromFile(File(imageUrl!!.replace(filePrefix, "/")))
                    } else {
                        imageUrl
                    }
                ).j()
                .diskCacheStrategy(
                    if (imageUrl?.startsWith(filePrefix) == true) {
                        DiskCacheStrategy.b
                    } else {
                        DiskCacheStrategy.c
                    }
                )
                .into(it)
        }

    }

    fun setImageDrawable(drawable: Drawable?) {
        this.imageDrawable = drawable
        imageView?.setImageDrawable(drawable)
    }

    /**
     * A null or empty label hides the button, so the dialog can show zero, one or two buttons.
     * setLeftText below follows the same rule.
     */
    fun setRightText(text: String?) {
        this.rightText = text
        bottomRightView?.apply {
            if (text.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                setText(text)
            }
        }
    }

    fun setLeftText(text: String?) {
        this.leftText = text
        bottomLeftView?.apply {
            if (text.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                setText(text)
            }
        }
    }

    fun getLeftListener(): DialogInterface.OnClickListener? {
        return this.leftListener
    }

    fun getRightListener(): DialogInterface.OnClickListener? {
        return this.rightListener
    }

    fun getCancelListener(): DialogInterface.OnCancelListener? {
        return this.cancelListener
    }

    fun getBackPressListener(): BackPressListener? {
        return this.backPressListener
    }

    fun setLeftListener(listener: DialogInterface.OnClickListener?) {
        this.leftListener = listener
    }

    fun setRightListener(listener: DialogInterface.OnClickListener?) {
        this.rightListener = listener
    }

    fun setCancelListener(listener: DialogInterface.OnCancelListener?) {
        this.cancelListener = listener
    }

    fun setBackPressListener(listener: BackPressListener?) {
        this.backPressListener = listener
    }

    /**
     * initViews must run before updateViews, because the replay needs the bound views to exist.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val viewRoot = inflater.inflate(R.layout.generic_view_image_layout, container)
        initViews(viewRoot)
        updateViews()
        return viewRoot
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Applied before super.onCreateDialog so the dialog is built with this style. Touches
        // outside cancel it, and the window is stretched to fill the screen.
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog)
        val dialog = super.onCreateDialog(savedInstanceState).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCanceledOnTouchOutside(true)
            window!!.setBackgroundDrawable(ColorDrawable(0xCC000000.toInt()))
            window!!.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }

        // Only the Back key release calls backPressListener and consumes the event. The Back key
        // press and all other keys return false and are left to default handling.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event!!.action == KeyEvent.ACTION_UP) {
                    backPressListener?.onBackPressed()
                    return@setOnKeyListener true
                }
                false
            } else {
                false
            }
        }

        return dialog
    }

    /**
     * The image sources are applied in the order resource, drawable, URL, so when several are set,
     * the one applied last is what remains shown.
     */
    private fun updateViews() {
        setRightText(rightText)
        setLeftText(leftText)
        if (imageResId != null && imageResId != 0) {
            setImageResId(imageResId)
        }
        if (imageDrawable != null) {
            setImageDrawable(imageDrawable)
        }
        if (!imageUrl.isNullOrEmpty()) {
            setImageUrl(imageUrl)
        }
    }

    private fun initViews(view: View) {
        Logger.log("DialogTemplate02XX: initView")

        imageView = view.findViewById(R.id.image)
        bottomLeftView = view.findViewById(R.id.bottom_left)
        bottomRightView = view.findViewById(R.id.bottom_right)
        cancelButton = view.findViewById(R.id.cancel)

        // The corner radius is set only when the layout's image view is a RoundImageView.
        imageView?.apply {
            if (this is RoundImageView) {
                radius = 10
            }
        }

        // The left button reports BUTTON_NEGATIVE and the right button BUTTON_POSITIVE. Both call
        // their listener before dismissing.
        bottomLeftView?.setOnClickListener {
            leftListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
            dismissAllowingStateLoss()
        }

        bottomRightView?.setOnClickListener {
            rightListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
            dismissAllowingStateLoss()
        }

        // The close button is always made visible, and unlike the text buttons it dismisses first
        // and then reports a cancel.
        cancelButton?.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                dismissAllowingStateLoss()
                cancelListener?.onCancel(dialog)
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

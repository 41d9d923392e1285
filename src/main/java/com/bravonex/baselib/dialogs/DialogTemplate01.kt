/*
 * Shows a card dialog with an image, a title, content text, a call-to-action button and a close
 * button, all configured from the shared companion params rather than from fragment arguments.
 * onCreateDialog builds a titleless window with the background colour from params. onCreateView
 * then inflates the layout, and bindViews finds each view, wires the click handlers and passes the
 * params through the setters. Each setter acts only once its view has been found, so it takes
 * effect only during or after bindViews. Closing by the close button, the outer area or a system
 * cancel ends by invoking the stored cancel listener.
 */
package com.bravonex.baselib.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import com.bravonex.baselib.R
import com.bravonex.baselib.view.IconFontTextView

class DialogTemplate01 : DialogFragment() {

    private var imageView: ImageView? = null
    private var titleView: TextView? = null
    private var contentView: TextView? = null
    private var ctaButton: Button? = null
    private var closeButton: IconFontTextView? = null

    private var title: String? = null
    private var content: String? = null
    private var image: Drawable? = null

    private var ctaListener: DialogInterface.OnClickListener? = null
    private var cancelListener: DialogInterface.OnCancelListener? = null

    /**
     * The close button and the outer area both use this listener. dismiss() does not go through
     * onCancel, so the cancel listener is called here directly to report the close.
     */
    private val closeClickListener = object : View.OnClickListener{
        override fun onClick(v: View?) {
            dismiss()
            cancelListener?.onCancel(dialog)
        }
    }

    /**
     * bindViews and onCreateDialog read these settings. In each resource field, a negative value
     * hides the matching view, and any other value is passed on as a resource id.
     */
    class DialogParams {
        var titleRes: Int = 0
        var contentRes: Int = 0
        var imageRes: Int = 0
        var ctaTextRes: Int = 0
        var backgroundColor: Int = 0
        var ctaListener: DialogInterface.OnClickListener? = null
        var cancelListener: DialogInterface.OnCancelListener? = null
        /**
         * The CTA gradient is applied only when both ends are set.
         */
        var gradientStart: Int? = null
        var gradientEnd: Int? = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.common_dialog_01, container)

        bindViews(view)

        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog)
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // params must be set before the dialog is created, because a null params throws here. The
        // background colour comes from params, not from the theme.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(params!!.backgroundColor))
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }


    private fun bindViews(view:View) {

        // Image
        imageView = view.findViewById(R.id.imageView)
        imageView?.setImageDrawable(image)
        imageView?.scaleType = ImageView.ScaleType.CENTER_CROP

        // Title
        titleView = view.findViewById<TextView>(R.id.title)
        if (!TextUtils.isEmpty(title)) {
            titleView!!.text = title
        }

        // Content
        contentView = view.findViewById(R.id.content)
        if (!TextUtils.isEmpty(content)) {
            contentView!!.text = content
        }

        // CTA
        ctaButton = view.findViewById(R.id.cta_btn)
        ctaButton!!.visibility=View.VISIBLE
        ctaButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The listener receives BUTTON_POSITIVE and runs before the dialog is dismissed.
                ctaListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                dismiss()
            }
        })

        //Close
        closeButton = view.findViewById<IconFontTextView>(R.id.close_btn)
        closeButton!!.visibility=View.VISIBLE
        closeButton!!.setOnClickListener(closeClickListener)

        val outer = view.findViewById<ViewGroup>(R.id.dialog_01_outer_space)
        // Taps in the outer area close the dialog the same way the close button does.
        outer?.setOnClickListener(closeClickListener)

        // Clicks on the card itself are consumed and do nothing
        val card = view.findViewById<CardView>(R.id.card_view)
        card?.setOnClickListener(View.OnClickListener { })

        // Fill the views from the shared params
        setTitle(params!!.titleRes)
        setContent(params!!.contentRes)
        setImage(params!!.imageRes)
        setCta(params!!.ctaTextRes, params!!.gradientStart, params!!.gradientEnd, params!!.ctaListener)
        setCancelListener(params!!.cancelListener)
    }


    @JvmOverloads
    fun setTitle(@StringRes stringRes: Int) {
        if (titleView != null) {
            // Example: titleRes = -1 hides the title, while a real string id shows the title with
            // that text.
            if (stringRes < 0) {
                titleView!!.visibility = View.GONE
            } else {
                titleView!!.visibility = View.VISIBLE
                titleView!!.setText(stringRes)
            }
        }
    }

    @JvmOverloads
    fun setContent(@StringRes stringRes: Int) {
        if (contentView != null) {
            if (stringRes < 0) {
                contentView!!.visibility = View.GONE
            } else {
                contentView!!.visibility = View.VISIBLE
                contentView!!.setText(stringRes)
            }
        }
    }

    @JvmOverloads
    fun setImage(@DrawableRes drawableRes: Int) {
        if (imageView != null) {
            if (drawableRes < 0) {
                imageView!!.visibility = View.GONE
            } else {
                imageView!!.visibility = View.VISIBLE
                imageView!!.setImageResource(drawableRes)
            }
        }
    }

    @JvmOverloads
    fun setCta(@StringRes stringRes: Int, gradientStart: Int?, gradientEnd: Int?, listener: DialogInterface.OnClickListener? = null) {
        if (ctaButton != null) {
            if (stringRes < 0) {
                ctaButton!!.visibility = View.GONE
            } else {
                ctaButton!!.visibility = View.VISIBLE
                ctaButton!!.setText(stringRes)
                // If only one end is given, the button keeps its layout background.
                if(gradientStart!=null && gradientEnd!=null){
                    val drawable = GradientDrawable(
                            GradientDrawable.Orientation.LEFT_RIGHT,
                            intArrayOf(gradientStart, gradientEnd)
                    )
                    ctaButton!!.setBackgroundDrawable(drawable)
                }
            }
            ctaListener = listener
        }
    }

    @JvmOverloads
    fun setCancelListener(listener: DialogInterface.OnCancelListener?) {
        closeButton!!.visibility = View.VISIBLE
        cancelListener = listener

    }

    /**
     * Cancels by back press or by a touch outside, which onCreateDialog enables, arrive here
     * rather than at closeClickListener.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelListener?.onCancel(dialog)
    }

    /**
     * One params object serves every instance, so the next dialog to be created reads whatever
     * values were set last.
     */
    companion object {

        // Set by the caller before the dialog is shown.
        var params: DialogParams? = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Shows a full-screen dialog with an optional header image, title, body text and a call-to-action
 * button, all read from fragment arguments through delegated properties. The layout is inflated in
 * onCreateView, and onViewCreated then fills it. A field left null hides its view or keeps the
 * layout's own content. Both the close and CTA buttons dismiss the dialog first and then notify
 * the optional listener.
 */
package com.bravonex.baselib.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bravonex.baselib.FragmentArgDelegate
import com.bravonex.baselib.R

/**
 * A simple [Fragment] subclass.
 */
class Template01Dialog : AbsFullScreenDialog() {

    /**
     * Callbacks fired after the dialog has already been dismissed by the matching button.
     */
    interface DialogActionListener {
        fun onCloseClick()
        fun onCtaClick()
    }

    companion object {
        private val tag = "Template01Dialog"

        fun getTag(): String {
            return tag
        }
    }

    /**
     * Held only in memory, so a dialog recreated by the system starts with no listener until one
     * is set again.
     */
    private var listener: DialogActionListener? = null

    fun setListener(listener: DialogActionListener?) {
        this.listener = listener
    }

    fun getListener(): DialogActionListener? {
        return listener
    }

    val headerImageRes: Int? by FragmentArgDelegate()
    val headerImageUrl: String? by FragmentArgDelegate()
    val titleStr: String? by FragmentArgDelegate()
    val contentStr: String? by FragmentArgDelegate()
    val ctaStr: String? by FragmentArgDelegate()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.common_dialog_01, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val imageView: ImageView = view.findViewById(R.id.imageView)
        // A resource id wins over a URL. If both are given, only the resource loads, because the
        // Elvis branch runs only when headerImageRes is null.
        headerImageRes?.let { res ->
            Glide.with(imageView).load(res)
                .into(imageView)
        } ?: headerImageUrl?.let { src ->
            Glide.with(imageView).load(src)
                .into(imageView)
        }

        // A null title hides the view entirely rather than leaving an empty line. The content
        // block below follows the same rule.
        view.findViewById<TextView>(R.id.title).let { tv ->
            titleStr?.let {
                tv.text = it
            } ?: let {
                tv.visibility = View.GONE
            }
        }
        view.findViewById<TextView>(R.id.content).let { tv ->
            contentStr?.let {
                tv.text = it
            } ?: let {
                tv.visibility = View.GONE
            }
        }
        val cta = view.findViewById<TextView>(R.id.cta_btn)
        // When no CTA text is given, the button keeps whatever text the layout defines.
        ctaStr?.let {
            cta.text = it
        }

        view.findViewById<View>(R.id.close_btn).setOnClickListener {
            dismissAllowingStateLoss()
            listener?.onCloseClick()
        }
        cta.setOnClickListener {
            dismissAllowingStateLoss()
            listener?.onCtaClick()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}

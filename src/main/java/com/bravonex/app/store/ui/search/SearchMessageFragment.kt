package com.bravonex.app.store.ui.search

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bravonex.app.R

/**
 * A message pane (no network, error...): a title and a body. Empty title and body show the
 * loading spinner instead.
 */
class SearchMessageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val title = arguments?.getString(ARG_TITLE).orEmpty()
        val body = arguments?.getString(ARG_BODY).orEmpty()
        val context = requireContext()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }
        if (title.isEmpty() && body.isEmpty()) {
            root.addView(ProgressBar(context).apply { id = R.id.search_loading })
            return root
        }
        root.addView(TextView(context).apply {
            id = R.id.search_message_title
            text = title
            gravity = Gravity.CENTER
        })
        root.addView(TextView(context).apply {
            id = R.id.search_message_body
            text = body
            gravity = Gravity.CENTER
        })
        return root
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_BODY = "body"

        @JvmStatic
        fun newInstance(title: String, body: String): SearchMessageFragment =
            SearchMessageFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_BODY, body)
                }
            }
    }
}

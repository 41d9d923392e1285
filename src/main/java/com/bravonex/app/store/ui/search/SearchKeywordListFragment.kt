package com.bravonex.app.store.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.bravonex.app.R
import com.bravonex.app.store.ui.SearchActivity

/**
 * Keywords completing the text typed so far; a tap searches the keyword.
 */
class SearchKeywordListFragment : Fragment() {
    private var keywords: ArrayList<String> = ArrayList()
    private var list: ListView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        keywords = arguments?.getStringArrayList(ARG_KEYWORDS) ?: ArrayList()
        val view = ListView(requireContext()).apply { id = R.id.search_keyword_list }
        list = view
        bind()
        view.setOnItemClickListener { _, _, position, _ ->
            (activity as? SearchActivity)?.performSearch(keywords[position])
        }
        return view
    }

    private fun bind() {
        list?.let { it.adapter = ArrayAdapter(it.context, android.R.layout.simple_list_item_1, keywords) }
    }

    fun setKeywords(keywords: ArrayList<String>) {
        this.keywords = keywords
        arguments?.putStringArrayList(ARG_KEYWORDS, keywords)
        bind()
    }

    companion object {
        private const val ARG_KEYWORDS = "keywords"

        @JvmStatic
        fun newInstance(keywords: ArrayList<String>): SearchKeywordListFragment =
            SearchKeywordListFragment().apply {
                arguments = Bundle().apply { putStringArrayList(ARG_KEYWORDS, ArrayList(keywords)) }
            }
    }
}

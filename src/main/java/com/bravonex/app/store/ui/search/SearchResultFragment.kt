package com.bravonex.app.store.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bravonex.app.R
import com.bravonex.app.store.ui.SearchActivity
import com.bravonex.baselib.search.SearchResultItem
import com.bumptech.glide.Glide

/**
 * The materials found: a grid of thumbnails; a tap opens the material's detail.
 */
class SearchResultFragment : Fragment() {
    private var results: List<SearchResultItem> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val grid = GridView(requireContext()).apply {
            id = R.id.search_result_grid
            numColumns = 3
        }
        grid.adapter = object : BaseAdapter() {
            override fun getCount(): Int = results.size
            override fun getItem(position: Int): Any = results[position]
            override fun getItemId(position: Int): Long = results[position].id.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = convertView as? ImageView ?: ImageView(parent.context).apply {
                    val size = (96 * resources.displayMetrics.density).toInt()
                    layoutParams = AbsListView.LayoutParams(size, size)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }
                val url = results[position].thumbnail
                if (url.isNullOrEmpty()) view.setImageDrawable(null) else Glide.with(view).load(url).into(view)
                return view
            }
        }
        grid.setOnItemClickListener { _, _, position, _ ->
            (activity as? SearchActivity)?.showStickerDetail(results[position].id)
        }
        return grid
    }

    companion object {
        @JvmStatic
        fun newInstance(resultList: List<SearchResultItem>): SearchResultFragment =
            SearchResultFragment().apply { results = ArrayList(resultList) }
    }
}

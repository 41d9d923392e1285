/*
 * Shows the font part of the store as a TabLayout of categories above a RecyclerView of text rows.
 * The full list is fetched once in a coroutine on the fragment's MainScope. Its distinct non-empty
 * categories become tabs after the blank first tab, and filter copies the matching fonts into
 * shown, which the adapter reads. Tapping a row starts a Fuel download to the font's local path,
 * and pending stops a second download of the same font from starting. The scope is cancelled in
 * onDestroy.
 */
package com.bravonex.app.store.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravonex.app.release.font.FontListViewModel
import com.bravonex.app.resources.font.FontResourceInfo
import com.bravonex.app.resources.font.FontResourceType
import com.github.kittinunf.fuel.Fuel
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.File
import java.util.Collections

/**
 * The store's font tab: the server's font list (GET /v2/font) grouped by category tabs; a tap
 * downloads the font file (progress shown in its row) and registers it once the file is there.
 */
class StoreFontFragment : Fragment(), CoroutineScope by MainScope() {

    var mTagTabLayout: TabLayout? = null
    /**
     * fonts holds the full fetched list; shown holds the part for the selected category, and the
     * adapter reads only shown.
     */
    private val fonts = ArrayList<FontResourceInfo>()
    private val shown = ArrayList<FontResourceInfo>()
    /**
     * This is a synchronized set: add returns false for a font already in it, and download uses
     * that to refuse a second start.
     */
    private val pending: MutableCollection<FontResourceInfo> = Collections.synchronizedSet(HashSet())
    private val fontAdapter = FontAdapter()

    fun adapter(): RecyclerView.Adapter<*> = fontAdapter

    /**
     * This hands out the same set, so removing a font from it outside this class lets that font be
     * downloaded again.
     */
    fun pendingDownloads(): MutableCollection<FontResourceInfo> = pending

    fun resourceType(): Int = FontResourceType.getType()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val tabs = TabLayout(context)
        mTagTabLayout = tabs
        root.addView(tabs, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = fontAdapter
        }
        root.addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        // onCreateView runs again when the view is recreated while the fragment lives on; clearing
        // first keeps the query below from adding each font a second time.
        fonts.clear()
        // The first tab has empty text, and filter treats empty text as all categories.
        tabs.addTab(tabs.newTab().setText(""))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = filter(tab.text?.toString() ?: "")
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // This shows no rows yet, because fonts stays empty until the query returns.
        filter("")
        // the list comes from the server as the editor's font panel gets it
        val viewModel = ViewModelProvider(this).get(FontListViewModel::class.java)
        launch {
            // MainScope runs on the main dispatcher, so fonts and the tabs are changed on the main
            // thread after the suspending query resumes.
            fonts.addAll(viewModel.queryFontListCo(context.applicationContext, "store_font"))
            // Categories become tabs in the order they are first seen; a category shared by
            // several fonts gets a single tab.
            fonts.map { it.getCategoryOrEmpty() }.filter { it.isNotEmpty() }.distinct().forEach {
                tabs.addTab(tabs.newTab().setText(it))
            }
            // This shows all fonts again, since the blank tab is still the selected one.
            filter("")
        }
        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope also stops a font query that is still running.
        cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mTagTabLayout = null
    }

    private fun filter(category: String) {
        shown.clear()
        // For example, fonts with categories a, b and a, filtered by "a", give two rows.
        shown.addAll(if (category.isEmpty()) fonts else fonts.filter { it.getCategoryOrEmpty() == category })
        fontAdapter.notifyDataSetChanged()
    }

    private fun download(info: FontResourceInfo, position: Int) {
        // A font without an archive URL, one already on disk, or one whose download is already
        // pending is ignored.
        val url = info.archivesUrl ?: return
        if (info.isDownloadedToLocal() || !pending.add(info)) return
        val path = info.getResourceDownloadPath()
        // The parent folder is created first so that the file can be written into it.
        File(path).parentFile?.mkdirs()
        // Setting progress to 0 makes the row show "0%" the next time it is bound.
        info.downloadProgress = 0
        Fuel.download(url)
            .fileDestination(FileResolver(path))
            .progress(ProgressListener(this, info, position))
            .response(DownloadCallback(this, info, path, position))
    }

    /** The file is in place: the font is recorded as downloaded. */
    fun applyFont(info: FontResourceInfo, path: String) {
        info.setArchiveInfo(2, path)
        info.addLocalResourceInfo()
    }

    private inner class FontAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = TextView(parent.context).apply {
                setPadding(32, 32, 32, 32)
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val info = shown[position]
            val progress = info.downloadProgress
            // Only values in 0..99 show a percentage; for example, 42 shows "Title 42%", while 100
            // or a negative value shows just the name.
            val state = if (progress in 0..99) " $progress%" else ""
            (holder.itemView as TextView).text = (info.title ?: info.fileName ?: "") + state
            // adapterPosition is read at click time, so it follows the row after the list changes;
            // it is NO_POSITION (-1) while the row is being removed.
            holder.itemView.setOnClickListener { download(info, holder.adapterPosition) }
        }

        override fun getItemCount(): Int = shown.size
    }
}

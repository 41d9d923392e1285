package com.bravonex.app.release

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.bravonex.app.R
import com.bravonex.app.release.imageselector.ImageSelectorCardFragment
import com.bravonex.app.result.Result
import com.bravonex.baselib.unsplash.UnsplashConfig
import com.bravonex.baselib.unsplash.apiservice.UnsplashRepository
import com.bravonex.baselib.unsplash.data.UnsplashPhoto
import com.bravonex.baselib.unsplash.viewmodel.ViewModelUnsplash
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.net.URL

/**
 * The picker opened when ImageContainer enables picking with a layout; it picks the same way and
 * the editor then offers the layouts for the picked count. Its second tab lists Unsplash photos
 * (page by page as the grid reaches its end); a picked one is downloaded into
 * UnsplashConfig.getDownloadDirectory() and picked as that file.
 */
class ImageSelectorWithLayout : ImageSelector() {

    private val unsplashItems = ArrayList<MediaItemViewHolder.MediaItemData?>()
    /** The photo behind each Unsplash cell, by the cell's path. */
    private val unsplashPhotos = HashMap<String, UnsplashPhoto>()
    private var unsplashCard: ImageSelectorCardFragment? = null
    private var unsplashLoading = false
    private var unsplashEnd = false
    private val unsplash: ViewModelUnsplash by lazy { ViewModelProvider(this).get(ViewModelUnsplash::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.image_selector_tabs).visibility = View.VISIBLE
        findViewById<View>(R.id.image_selector_tab_local).setOnClickListener { showTab(false) }
        findViewById<View>(R.id.image_selector_tab_unsplash).setOnClickListener { showTab(true) }
        unsplashCard = supportFragmentManager.findFragmentByTag(UNSPLASH_CARD_TAG) as? ImageSelectorCardFragment
        unsplashCard?.setListener(this)
    }

    /** Shows the device's media or the Unsplash tab (created, with its first page, on first use). */
    fun showTab(unsplashTab: Boolean) {
        val fm = supportFragmentManager
        val local = fm.fragments.firstOrNull { it is ImageSelectorCardFragment && it.tab != UNSPLASH_TAB }
        val tx = fm.beginTransaction()
        var card = unsplashCard
        if (unsplashTab && card == null) {
            card = ImageSelectorCardFragment()
            card.arguments = Bundle().apply {
                putString(ImageSelectorCardFragment.getStyleArgumentKey(), javaClass.simpleName)
                putInt(ImageSelectorCardFragment.getRowCountArgumentKey(), UNSPLASH_COLUMNS)
            }
            card.setTab(UNSPLASH_TAB)
            card.setListener(this)
            card.setItems(ArrayList(unsplashItems))
            tx.add(R.id.image_selector_content, card, UNSPLASH_CARD_TAG)
            unsplashCard = card
            loadUnsplashPage()
        }
        local?.let { if (unsplashTab) tx.hide(it) else tx.show(it) }
        card?.let { if (unsplashTab) tx.show(it) else tx.hide(it) }
        tx.commitNow()
    }

    /** The media grid reached its end: the Unsplash tab loads its next page; local media are all listed. */
    fun onScrolledToBottom() {
        if (unsplashCard?.isVisible == true) {
            loadUnsplashPage()
        }
    }

    private fun loadUnsplashPage() {
        if (unsplashLoading || unsplashEnd) return
        unsplashLoading = true
        val page = unsplash.viewData.page + 1
        launch {
            val result = unsplash.loadMainPagePhotos(unsplash.viewData.keyword, page)
            unsplashLoading = false
            if (result is Result.Success) {
                unsplash.viewData.page = page
                unsplash.viewData.photos.addAll(result.result)
                unsplashEnd = result.result.isEmpty()
                for (photo in result.result) {
                    val path = photo.urls?.small ?: continue
                    unsplashPhotos[path] = photo
                    unsplashItems.add(MediaItemViewHolder.MediaItemData(path).apply {
                        title = photo.urls?.regular
                        thumbUrl = photo.urls?.thumb
                        dateText = photo.user?.name
                        extra = photo.user?.username
                    })
                }
                unsplashCard?.setItems(ArrayList(unsplashItems))
            } else {
                // the tab shows its load-failed mask
                unsplashCard?.setItems(null)
            }
        }
    }

    override fun onItemSelected(item: MediaItemViewHolder.MediaItemData, tab: String) {
        if (tab != UNSPLASH_TAB) {
            super.onItemSelected(item, tab)
            return
        }
        val photo = unsplashPhotos[item.path] ?: return
        val url = photo.urls?.regular ?: return
        val file = File(UnsplashConfig.getDownloadDirectory(), photo.id + ".jpg")
        launch {
            val fresh = !file.isFile
            val ok = !fresh || withContext(Dispatchers.IO) { download(url, file) }
            if (!ok) {
                Toast.makeText(this@ImageSelectorWithLayout, R.string.unsplash_timeout, Toast.LENGTH_SHORT).show()
                return@launch
            }
            // Unsplash asks to be told of each photo taken
            photo.links?.downloadLocation?.let { if (fresh) UnsplashRepository.triggerDownload(it) }
            selectListener(file.absolutePath)
            val order = getItems().map { it.path }
            unsplashItems.forEach { cell ->
                val picked = unsplashPhotos[cell?.path]?.let { File(UnsplashConfig.getDownloadDirectory(), it.id + ".jpg").absolutePath }
                cell?.imageCount = order.indexOf(picked) + 1
            }
            unsplashCard?.getAdapter()?.notifyDataSetChanged()
        }
    }

    private fun download(url: String, file: File): Boolean = try {
        file.parentFile?.mkdirs()
        val part = File(file.path + ".part")
        URL(url).openStream().use { input -> part.outputStream().use { input.copyTo(it) } }
        part.renameTo(file)
    } catch (e: Exception) {
        false
    }

    /** The full-screen preview over this picker hears the picked path and the end of loading. */
    interface SelectionListener {
        fun onImagePathChanged(path: String)

        fun hideLoading()
    }

    /** The Unsplash tab's items in grid order. */
    fun getUnsplashItems(): List<MediaItemViewHolder.MediaItemData?>? = unsplashItems

    /** The device's media items in grid order. */
    fun getLocalItems(): List<MediaItemViewHolder.MediaItemData?>? = mediaItems

    companion object {
        const val UNSPLASH_TAB = "tab_unsplash"
        private const val UNSPLASH_CARD_TAG = "image_selector_unsplash"
        private const val UNSPLASH_COLUMNS = 3
    }
}

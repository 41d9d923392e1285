package com.bravonex.app.release

import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.bravonex.app.R
import com.bravonex.app.common.AppState
import com.bravonex.app.release.smarttech.BotEditActivity
import com.bravonex.app.release.MediaItemViewHolder.MediaItemData
import com.bravonex.app.release.imageselector.ImageSelectorCardFragment
import com.bravonex.app.videoedit.VideoEditTrimActivity

/**
 * The photo picker: lists the device's images and videos, newest first, in the media-grid tab
 * (ImageSelectorCardFragment and its cells), lets the user select up to [MAX_SELECTION] of them
 * (a cell shows its place in the selection), and hands the selection to the editor through
 * ImageContainer.
 */
open class ImageSelector : ImageSelectorBase(), ImageSelectorCardFragment.SelectionListener {

    private val paths = ArrayList<String>()
    private val selected = LinkedHashSet<String>()
    private val items = ArrayList<MediaItemData?>()
    private var card: ImageSelectorCardFragment? = null

    /** The media items in grid order (the preview pages through them). */
    val mediaItems: List<MediaItemData>?
        get() = items.filterNotNull()
    private var doneButton: TextView? = null

    /** Opened from the smart-tech guide (AppState.imageSelectMode 18): the pick goes to BotEditActivity. */
    private var smartTechMode = false

    /** Opened in video-edit mode (extra_video_edit) or for the "edit" tool: a single picked video goes to the trim screen. */
    private var videoEditMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        smartTechMode = AppState.imageSelectMode == 18
        AppState.imageSelectMode = 0
        videoEditMode = intent.getBooleanExtra("extra_video_edit", false) || intent.getStringExtra(PhotoGridActivity.EXTRA_FEATURE) == "edit"
        setContentView(R.layout.activity_image_selector)
        findViewById<View>(R.id.image_selector_back).setOnClickListener { finish() }
        doneButton = findViewById(R.id.image_selector_done)
        doneButton?.setOnClickListener { openEditor() }
        loadImages()
        var fragment = supportFragmentManager.findFragmentByTag(CARD_TAG) as? ImageSelectorCardFragment
        val restored = fragment != null
        if (fragment == null) {
            fragment = ImageSelectorCardFragment()
            fragment.arguments = Bundle().apply {
                putString(ImageSelectorCardFragment.getStyleArgumentKey(), javaClass.simpleName)
                putInt(ImageSelectorCardFragment.getRowCountArgumentKey(), COLUMNS)
            }
        }
        card = fragment
        fragment.setListener(this)
        if (!restored) {
            // the tab keeps the items until its grid view exists, then binds them
            fragment.setItems(ArrayList(items))
            supportFragmentManager.beginTransaction().replace(R.id.image_selector_content, fragment, CARD_TAG).commitNow()
        }
        updateDone()
    }

    override fun onStart() {
        super.onStart()
        // a tab restored with the activity gets the freshly listed items once its grid exists
        if (card?.getAdapter() == null) {
            card?.setItems(ArrayList(items))
        }
    }

    override fun onCameraClick() {
    }

    override fun onItemSelected(item: MediaItemData, tab: String) {
        toggle(item.path)
    }

    /** The tab the grid shows (all media). */
    override fun getCurrentFolder(): String = card?.tab ?: "tab_all"

    /** The picked items, in the order they were picked. */
    override fun getItems(): MutableList<ImageInfo> =
        selected.map { path -> imageInfo(path) }.toMutableList()

    override fun onSelectionChanged(err: String?, selectedItems: Int, selectedValues: List<MediaItemData>?, res: Boolean, mode: String?) {
        if (!err.isNullOrEmpty()) {
            android.widget.Toast.makeText(this, err, android.widget.Toast.LENGTH_SHORT).show()
        }
        updateDone()
    }

    override fun selectListener(path: String?) {
        path?.let { toggle(it) }
    }

    /** The cells' items that are picked, in pick order. */
    override fun getSelectedItems(): MutableList<MediaItemData> =
        items.filterNotNull().filter { it.imageCount > 0 }.sortedBy { it.imageCount }.toMutableList()

    /** false: the preview's back button; the preview over the grid closes. */
    override fun updateMenu(res: Boolean): Boolean {
        if (!res && supportFragmentManager.findFragmentByTag(NewImageSelectorImagePreview.TAG) != null) {
            supportFragmentManager.popBackStack(NewImageSelectorImagePreview.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        updateDone()
        return selected.isNotEmpty()
    }

    override fun reloadItems() {
        loadImages()
        val order = selected.toList()
        items.forEach { it?.imageCount = order.indexOf(it?.path) + 1 }
        card?.setItems(ArrayList(items))
    }

    /** Picks the item (the preview's add button); an item already picked stays picked. */
    override fun addItem(item: ImageInfo?, file: String?) {
        val path = item?.path ?: return
        if (!selected.contains(path)) {
            toggle(path)
        }
    }

    /** Unpicks the item with this path (the preview's remove button). */
    fun removeByPath(path: String) {
        if (selected.contains(path)) {
            toggle(path)
        }
    }

    private fun loadImages() {
        paths.clear()
        val projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED)
        val order = MediaStore.Images.Media.DATE_ADDED + " DESC"
        val dated = ArrayList<Pair<String, Long>>()
        for (uri in arrayOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
            var cursor: Cursor? = null
            try {
                cursor = contentResolver.query(uri, projection, null, null, order)
                while (cursor != null && cursor.moveToNext()) {
                    val addedColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)
                    val added = if (addedColumn >= 0) cursor.getLong(addedColumn) else 0L
                    cursor.getString(0)?.let { if (!paths.contains(it)) { paths.add(it); dated.add(it to added) } }
                }
            } catch (e: RuntimeException) {
                e.printStackTrace()
            } finally {
                cursor?.close()
            }
        }
        paths.clear()
        dated.sortedByDescending { it.second }.mapTo(paths) { it.first }
        items.clear()
        paths.forEach { items.add(MediaItemData(it)) }
    }

    private fun toggle(path: String) {
        if (!selected.remove(path) && selected.size < MAX_SELECTION) {
            selected.add(path)
        }
        // a cell shows its place in the selection (1-based), 0 when not selected
        val order = selected.toList()
        items.forEach { it?.imageCount = order.indexOf(it?.path) + 1 }
        card?.getAdapter()?.notifyDataSetChanged()
        updateDone()
    }

    private fun updateDone() {
        doneButton?.isEnabled = selected.isNotEmpty()
        doneButton?.text = getString(R.string.image_selector_done, selected.size)
    }

    /** Puts the picked images into ImageContainer and opens the editor. */
    private fun openEditor() {
        if (selected.isEmpty()) return
        if (videoEditMode && selected.size == 1 && ScreenUtils.isVideo(selected.first())) {
            // the video editor opens through its trim screen, whose way back is this picker
            startActivity(Intent(this, VideoEditTrimActivity::class.java)
                .putExtra("image_path", selected.first()).putExtra("entry", "ImageSelector"))
            finish()
            return
        }
        val items = selected.map { path -> imageInfo(path) }.toTypedArray()
        val container = ImageContainer.getInstance()
        container.setImages(items)
        container.setImageCount(items.size)
        if (callingActivity != null) {
            // opened by the editor for its images: hand them back
            setResult(RESULT_OK)
            finish()
            return
        }
        if (smartTechMode) {
            // the smart-tech editor takes one photo; its back button opens a new picker
            val path = selected.first()
            startActivity(Intent(this, BotEditActivity::class.java)
                .putExtra("key_pic_path", path).putExtra("key_pic_ori_path", path))
            finish()
            return
        }
        startActivity(Intent(this, PhotoGridActivity::class.java))
    }

    /** A picked item; a video carries its clip (brushMask: path, size, duration), so the grid gives it a video cell. */
    private fun imageInfo(path: String) = ImageInfo().also {
        it.path = path
        if (ScreenUtils.isVideo(path)) {
            val metadata = VideoMetadataCache.getCache().getVideoMetadata(path)
            it.brushMask = VideoData().apply {
                this.path = path
                duration = metadata.duration.toLong()
                width = metadata.size.substringBefore('x').toIntOrNull() ?: 0
                height = metadata.size.substringAfter('x').toIntOrNull() ?: 0
            }
        }
    }

    companion object {
        const val MAX_SELECTION = 9
        private const val COLUMNS = 4
        private const val CARD_TAG = "image_selector_card"
    }
}

package com.bravonex.app.release

import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravonex.app.R
import com.bumptech.glide.Glide

/**
 * The photo picker: lists the device's images, newest first, lets the user select up to
 * [MAX_SELECTION] of them, and hands the selection to the editor through ImageContainer.
 */
open class ImageSelector : ParentActivity() {

    private val paths = ArrayList<String>()
    private val selected = LinkedHashSet<String>()
    private var adapter: PickerAdapter? = null
    private var doneButton: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_selector)
        findViewById<View>(R.id.image_selector_back).setOnClickListener { finish() }
        doneButton = findViewById(R.id.image_selector_done)
        doneButton?.setOnClickListener { openEditor() }
        val grid = findViewById<RecyclerView>(R.id.image_selector_grid)
        grid.layoutManager = GridLayoutManager(this, COLUMNS)
        loadImages()
        adapter = PickerAdapter()
        grid.adapter = adapter
        updateDone()
    }

    private fun loadImages() {
        paths.clear()
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val order = MediaStore.Images.Media.DATE_ADDED + " DESC"
        var cursor: Cursor? = null
        try {
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, order)
            while (cursor != null && cursor.moveToNext()) {
                cursor.getString(0)?.let { paths.add(it) }
            }
        } catch (e: RuntimeException) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
    }

    private fun toggle(path: String) {
        if (!selected.remove(path) && selected.size < MAX_SELECTION) {
            selected.add(path)
        }
        adapter?.notifyDataSetChanged()
        updateDone()
    }

    private fun updateDone() {
        doneButton?.isEnabled = selected.isNotEmpty()
        doneButton?.text = getString(R.string.image_selector_done, selected.size)
    }

    /** Puts the picked images into ImageContainer and opens the editor. */
    private fun openEditor() {
        if (selected.isEmpty()) return
        val items = selected.map { path -> ImageInfo().also { it.path = path } }.toTypedArray()
        val container = ImageContainer.getInstance()
        container.setImages(items)
        container.setImageCount(items.size)
        if (callingActivity != null) {
            // opened by the editor for its images: hand them back
            setResult(RESULT_OK)
            finish()
            return
        }
        startActivity(Intent(this, PhotoGridActivity::class.java))
    }

    private inner class PickerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val size = parent.resources.displayMetrics.widthPixels / COLUMNS
            val image = ImageView(parent.context)
            image.layoutParams = ViewGroup.LayoutParams(size, size)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            image.setPadding(2, 2, 2, 2)
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val path = paths[position]
            val image = holder.itemView as ImageView
            Glide.with(image).load(path).into(image)
            image.setBackgroundColor(if (selected.contains(path)) SELECTED_COLOR else Color.TRANSPARENT)
            image.setOnClickListener { toggle(path) }
        }

        override fun getItemCount(): Int = paths.size
    }

    companion object {
        const val MAX_SELECTION = 9
        private const val COLUMNS = 4
        private const val SELECTED_COLOR = 0xFF4DD0E1.toInt()
    }
}

/*
 * Provides a panel for placing text along a path: two seek bars tune the selected text item's
 * letter spacing and path text size, and a horizontal list picks the path shape. Each handler
 * reads the selected item from the hosting PhotoGridActivity's photo view, changes it only if it
 * is a TextItem, then invalidates the view so it redraws. Values are applied live while dragging
 * and written to shared preferences only when a drag ends. onAttach must run before onCreateView,
 * because setupViews and the handlers use the activity and preferences it sets.
 */
package com.bravonex.app.release

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caverock.androidsvg.SVG
import com.bravonex.app.R
import com.bravonex.app.release.text.TextPathAdapter
import com.bravonex.baselib.analytics.grid.GridTextDetail
import com.bravonex.baselib.common.CommonBaseFragment
import com.bravonex.imagelib.FontManager
import com.bravonex.imagelib.GTextPath

class FragmentTextPath : CommonBaseFragment() {
    private var sizeSeekBar: SeekBar? = null
    private var letterSpaceSeekBar: SeekBar? = null
    private var pathList: RecyclerView? = null
    /**
     * Set in onAttach and null before that, so every use goes through safe calls and does nothing
     * when it is missing.
     */
    private var activity: PhotoGridActivity? = null
    private var preferences: SharedPreferences? = null
    /**
     * One listener serves both seek bars and tells them apart by the string tag that setupViews
     * assigns.
     */
    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (seekBar.tag == "letterspace") {
                // Progress 50 means no extra spacing; below maps down to -0.2, above up to 1.0
                val progressF =
                    if (progress < 50) (50f - progress) * (-0.2f) / 50f else (progress - 50f) * 1f / 50f
                var textItem: BaseItem? = null
                if (activity?.getPhotoView() != null) {
                    textItem = (activity?.getPhotoView()?.selectedItem)
                }
                if (textItem is TextItem) {
                    textItem.setLetterSpace(progressF, true)
                    activity?.getPhotoView()?.invalidate()
                }
            } else if (seekBar.tag == "size") {
                // Progress 0..100 maps to a factor of 0..2, raised to 0.02 at zero so the size
                // never reaches zero. The factor times 30 is the size: progress 50 gives 1.0 and
                // size 30, and progress 0 gives 0.6.
                var progressF = progress * 2f / 100f
                if (progressF == 0f) progressF = 0.02f
                var textItem: BaseItem? = null
                if (activity?.getPhotoView() != null) {
                    textItem = (activity?.getPhotoView()?.selectedItem)
                }
                if (textItem is TextItem) {
                    textItem.setPathTextSize(progressF * 30f)
                    activity?.getPhotoView()?.invalidate()
                }
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        // Persists the final value once the drag ends instead of on every step. The letter spacing
        // uses the same mapping as onProgressChanged.
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            if (seekBar.tag == "letterspace") {
                val progressF =
                    if (seekBar.progress < 50) (50f - seekBar.progress) * (-0.2f) / 50f else (seekBar.progress - 50f) * 1f / 50f
                preferences?.edit()?.putFloat("REE_TEXT_LETTER_SPACE", progressF)?.apply()
            } else if (seekBar.tag == "size") {
                val progressF = seekBar.progress * 2f / 100f * 30f
                preferences?.edit()?.putFloat("REE_PATH_TEXT_SIZE", progressF)?.apply()
            }
        }
    }

    /**
     * The cast throws if the fragment is attached to any other activity type. The preferences live
     * in a private file named after the package.
     */
    override fun onAttach(context: Activity) {
        activity = context as PhotoGridActivity
        preferences = getContext()?.getSharedPreferences(getContext()?.packageName, Context.MODE_PRIVATE)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(R.layout.fragment_text_path, null)
        setupViews(contentView)
        GridTextDetail.reportDisplay(4, "0")
        return contentView
    }

    private fun setupViews(view: View) {
        // Swallow clicks on the panel background
        view.findViewById<View>(R.id.root).setOnClickListener { }
        sizeSeekBar = view.findViewById(R.id.text_size_seekbar)
        sizeSeekBar?.tag = "size"
        sizeSeekBar?.setOnSeekBarChangeListener(seekBarListener)
        letterSpaceSeekBar = view.findViewById(R.id.text_letterspace_seekbar)
        letterSpaceSeekBar?.tag = "letterspace"
        letterSpaceSeekBar?.setOnSeekBarChangeListener(seekBarListener)

        pathList = view.findViewById(R.id.path_list)
        pathList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val pathRes: MutableList<GTextPath> = FontManager.getInstance().getTextPaths()
        val textPathAdapter = TextPathAdapter(context, pathRes)
        textPathAdapter.setTextSelectionListener(textListener)
        var textItem: BaseItem? = null
        if (activity?.getPhotoView() != null) {
            textItem = (activity?.getPhotoView()?.selectedItem)
        }
        if (textItem is TextItem) {
            // Inverts the letter-space mapping so the bar starts at the item's current value: -0.1
            // gives 50 - 25 = 25, and 0.5 gives 75, with toInt truncating. The listeners are
            // already attached, so setting progress sends the value back to the item through
            // onProgressChanged.
            letterSpaceSeekBar?.progress = if (textItem.getLetterSpace() < 0) {
                50 - (textItem.getLetterSpace() / -0.2f * 50f).toInt()
            } else {
                50 + (textItem.getLetterSpace() * 50f).toInt()
            }
            // Inverts the size mapping: a size of 30 gives 30 / 30 / 2 * 100 = 50.
            sizeSeekBar?.progress = (textItem.getPathTextSize() / 30 / 2f * 100).toInt()
            // A text item without a path gets the first available path, so the list shows a
            // selection whenever any path exists.
            if (!textItem.hasTextPath() && pathRes.size > 0) {
                textItem.setTextPath(pathRes[0].getName(), pathRes[0].getSvg(), FontManager.getInstance()
                    .getPath(pathRes[0].getPathSvg()), true)
            }
            textPathAdapter.setSelectedPath(textItem.getTextPath())
        }

        pathList?.adapter = textPathAdapter
    }


    /**
     * Created when the fragment is constructed, so it is ready when setupViews hands it to the
     * adapter.
     */
    private val textListener = object : TextPathAdapter.TextSelectionListener {
        override fun onTextPathSelected(pathName: String?, svg: SVG?) {
            var item: BaseItem? = null
            if (activity?.getPhotoView() != null) {
                item = (activity?.getPhotoView()?.selectedItem)
            }
            if (item is TextItem) {
                val path = FontManager.getInstance().getPath(svg)
                item.setTextPath(pathName, svg, path, true)
                activity?.getPhotoView()?.invalidate()
            }

            // A null or empty name reports "1". Otherwise the click is reported only if
            // FontManager maps the name to a non-empty index.
            if (!pathName.isNullOrEmpty()) {
                val pathNameIndex = FontManager.getPathIndex(pathName)
                if (!pathNameIndex.isNullOrEmpty()) GridTextDetail.reportClick(4, pathNameIndex)
            } else {
                GridTextDetail.reportClick(4, "1")
            }
        }
    }

    companion object
}

/*
 * Builds a scrollable palette of color circles and applies the tapped color either to the
 * background or to the selected text item's background. onCreateView reads the shared
 * ColorPaletteManager list, pads short lists and lays the colors out two per column, recording
 * each color's views in viewMap. After the first layout pass it highlights the color currently in
 * use. highlightItem scrolls the tapped column into view, moves the selection marker and passes
 * the color to the host PhotoGridActivity. setMode must be called before the view is created,
 * because onCreateView and getCurrentColor both read mode.
 */
package com.bravonex.app.release

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.bravonex.app.R
import com.bravonex.app.release.palette.ColorPaletteManager
import com.bravonex.baselib.common.BgResources
import com.bravonex.baselib.common.CommonBaseFragment
import com.bravonex.baselib.util.BooleanArgumentDelegate as NotifyArgument

/**
 * Background color palette fragment.
 *
 * Displays the palette colors in a two-row horizontal scrollable grid,
 * optionally led by a "+" picker item.
 *
 * Supports two modes:
 * - 0: Sets the background color
 * - 1: Sets the selected text item's color
 */
class FragmentBgColor : CommonBaseFragment() {

    // View id of the currently highlighted thumbnail
    private var selectedColor: Int? = null
    // 0 = background, 1 = text item
    private var mode: Int = 0
    private var scrollView: HorizontalScrollView? = null
    private var thumbSize = 0
    private var screenWidth = 0
    /**
     * Maps a palette color to its column view and its cell view. It is rebuilt in each
     * onCreateView and dropped once the first layout pass finds the current color in it.
     */
    private var viewMap: MutableMap<Int, Pair<View, View>>? = null

    /**
     * Set in onAttach; highlightItem and getCurrentColor dereference it with !!.
     */
    private var activity: PhotoGridActivity? = null

    /**
     * Receives 1 when the "+" picker entry is tapped; while it is null that tap does nothing.
     */
    private var colorChannel: kotlinx.coroutines.channels.SendChannel<Int>? = null

    private var initialized = true
    private var visibleFlag = true

    /**
     * Delegated boolean argument, false by default. onCreateView forces it to true in mode 1, and
     * while it is true the "+" picker entry leads the palette.
     */
    var showBgRadiusAdjust by NotifyArgument(false)

    /**
     * Sets the mode for this fragment
     * @param mode 0 for background, 1 for text
     */
    fun setMode(mode: Int) {
        this.mode = mode
    }

    /**
     * Sets the color channel for communicating color selections
     */
    fun setColorChannel(channel: kotlinx.coroutines.channels.SendChannel<Int>?) {
        colorChannel = channel
    }

    /**
     * Gets the color channel
     */
    fun getColorChannel(): kotlinx.coroutines.channels.SendChannel<Int>? {
        return colorChannel
    }

    override fun onAttach(activity: Activity) {
        // The cast throws ClassCastException if the host activity is not a PhotoGridActivity.
        this.activity = activity as PhotoGridActivity
        super.onAttach(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_bg_color, null)
        // Consume clicks on the root view
        rootView.setOnClickListener { }

        scrollView = rootView.findViewById<View>(R.id.cb_right_panel) as HorizontalScrollView
        val panel = rootView.findViewById<View>(R.id.colorthumb_panel) as ViewGroup

        // Thumbnail size in pixels; half of it is the edge margin highlightItem keeps when
        // scrolling a column into view.
        thumbSize = resources.getDimension(R.dimen.grid_thumbnail_bg_item).toInt()

        val metrics = resources.displayMetrics
        screenWidth = metrics.widthPixels

        if (mode == 1) {
            showBgRadiusAdjust = true
        }
        showBgRadiusAdjust

        // The map is reused across view recreations but emptied, so views from an earlier layout
        // can never match a color.
        var viewMapLocal = viewMap
        if (viewMapLocal == null) {
            viewMapLocal = LinkedHashMap()
            viewMap = viewMapLocal
        } else {
            viewMapLocal.clear()
        }

        val colorManager = ColorPaletteManager.getInstance()

        if (showBgRadiusAdjust && colorManager.getColors().firstOrNull() != -21) {
            // Prepend the "+" picker entry, marked by -21, once: the palette list is shared
            colorManager.getColors().add(0, -21)
        }

        // Lists of at most three entries, counting the picker marker, are padded from BgResources;
        // the additions go into the shared list itself.
        when (colorManager.getColors().size) {
            0, 1 -> colorManager.getColors().addAll(BgResources.colorsShifting0Or1.toList())
            2, 3 -> colorManager.getColors().addAll(BgResources.colorsShifting2Or3.toList())
        }
        val colorSource = colorManager.getColors()

        val maxEntryCount = colorSource.size
        // Colors fill the top row first, then the bottom row. With 7 entries, topRowCount is 4 and
        // the columns hold indices (0,4), (1,5), (2,6) and (3) alone, since bottomPosition 7 is
        // out of range.
        val topRowCount = (maxEntryCount + 1) / 2
        for (i in 0 until topRowCount) {
            val basePosition = i
            val color1 = colorSource[i]
            // Cell ids are the palette index plus 10000, so each cell has a distinct id that
            // highlightItem later finds through panel.findViewById.
            var tag = i + 10000
            val bottomPosition = i + topRowCount

            val pairItem = inflater.inflate(R.layout.thumbnail_bgcolor_item, null)
            val top = pairItem.findViewById<RelativeLayout>(R.id.bgColorTop)
            if (color1 == -21) {
                // The "+" picker item replaces the top thumbnail and sends 1 to the color channel
                val colorPickerTopItem = inflater.inflate(R.layout.color_add_picker_layout_2, null)
                top.removeAllViews()
                top.addView(colorPickerTopItem)
                // The listener sits on the whole column. The picker cell gets no id, tag or map
                // entry, so it is never highlighted.
                pairItem.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val channel = getColorChannel()
                        channel?.trySend(1)
                    }
                })

            } else {
                val imageViewTop = top.findViewById<View>(R.id.bgthumb) as ImageView
                // Black gets a 1-pixel grey outline; every other color is drawn as a plain filled
                // oval.
                if (color1 == Color.BLACK) {
                    val shape = GradientDrawable()
                    shape.shape = GradientDrawable.OVAL
                    shape.color = ColorStateList.valueOf(color1)
                    shape.setStroke(1, ContextCompat.getColor(imageViewTop.context, R.color.pg_grey_700))
                    ViewCompat.setBackground(imageViewTop, shape)
                } else {
                    run {
                        val drawable = ShapeDrawable(OvalShape())
                        val px = drawable.paint
                        px.color = color1
                        ViewCompat.setBackground(imageViewTop, drawable)
                    }
                }
                top.id = tag
                top.tag = basePosition
                top.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        highlightItem(top, v, panel, pairItem, color1)
                    }
                })
                var map = viewMap
                if (map != null) {
                    // put overwrites, so if a color appears twice, the later cell is the one
                    // highlighted at start.
                    map.put(color1, Pair(pairItem, top))
                }
            }
            // When the entry count is odd, the last column has no bottom cell.
            if (bottomPosition < colorSource.size) {
                val color2 = colorSource[bottomPosition]
                tag = bottomPosition + 10000
                val bottom = pairItem.findViewById<RelativeLayout>(R.id.bgColorBottom)
                val imageViewBottom = bottom.findViewById<View>(R.id.bgthumb) as ImageView
                val drawable = ShapeDrawable(OvalShape())
                val px = drawable.paint
                px.color = color2
                imageViewBottom.setBackgroundDrawable(drawable)
                bottom.id = tag
                bottom.tag = bottomPosition
                val cc = pairItem
                bottom.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        highlightItem(bottom, v, panel, cc, color2)
                    }
                })
                var map = viewMap
                if (map != null) {
                    map.put(color2, Pair(pairItem, bottom))
                }
            }

            panel.addView(pairItem)
        }
        run {
            val vto = panel.viewTreeObserver
            if (vto != null) {
                // Highlighting waits for layout because highlightItem scrolls using the column's
                // left and right, which are still zero before the first layout pass.
                vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val observer = panel.viewTreeObserver
                        // Removing the listener first makes this run only once; later layout
                        // passes do not reselect.
                        observer?.removeOnGlobalLayoutListener(this)
                        var map = viewMap
                        if (map != null) {
                            // getCurrentColor returns -20 when no color applies. In that case the
                            // lookup normally finds nothing and no cell is highlighted.
                            val pair = map.get(getCurrentColor())
                            if (pair != null) {
                                // This goes through the normal tap path, so it also scrolls to the
                                // cell and applies the current color again.
                                highlightItem(pair.second, pair.second, panel, pair.first, getCurrentColor())
                                map = viewMap
                                if (map != null) {
                                    map.clear()
                                }
                                // The map is dropped only after a match; otherwise it stays until
                                // the next onCreateView clears it.
                                viewMap = null
                            }
                        }
                    }
                })
            }
        }
        return rootView
    }

    /**
     * Handles a tap on a cell. top holds the selection marker, v supplies the id recorded as
     * selected, cc is the column used for scrolling, and color is the value applied. It does
     * nothing while the activity reports isBusy.
     */
    private fun highlightItem(top: View, v: View, panel: ViewGroup, cc: View, color: Int) {
        if (activity!!.isBusy) {
            return
        }
        if (scrollView != null) {
            val leftDstart = scrollView!!.left
            // Width in pixels from the scroll view's left edge to the screen's right edge.
            val remainingwidth = screenWidth - leftDstart
            val curRight = cc.right
            val curScrollX = scrollView!!.scrollX
            val hiddenWidth = curRight - curScrollX
            // Pixels between the column's right edge and the screen's right edge; negative when
            // the column is cut off. For example, screenWidth 1080, left 0, thumbSize 100,
            // cc.right 1100 and scrollX 0 give -20, so the view scrolls right by 70 and leaves a
            // 50-pixel margin.
            var visibleWidth = remainingwidth - hiddenWidth
            if (visibleWidth < (thumbSize shr 1)) {
                scrollView!!.smoothScrollBy((thumbSize shr 1) - visibleWidth, 0)
            } else if (cc.left - scrollView!!.scrollX < (thumbSize shr 1)) {
                scrollView!!.smoothScrollBy(
                    (cc.left - scrollView!!.scrollX) - (thumbSize shr 1),
                    0
                )
            }
        }

        // selectedColor holds the previous cell's view id, not a color, so its marker is looked up
        // by id in the panel.
        if (selectedColor != null) {
            val viewLast = panel.findViewById<View>(selectedColor!!)
            val lastSelected = viewLast.findViewById<View>(R.id.gridselected)
            lastSelected.visibility = View.GONE
        }

        val selected = top.findViewById<View>(R.id.gridselected)
        selected.visibility = View.VISIBLE
        selectedColor = v.id

        // In mode 1 the color is applied only when the selected item is a TextItem; in mode 0 it
        // goes to the activity's bgColorHandler.
        if (mode == 1) {
            val view = activity!!.photoView
            val item = view.selectedItem
            if (item != null && item is TextItem) {
                item.setBgColor(color)
                activity!!.photoView.invalidate()
            }
        } else {
            activity!!.bgColorHandler.applyColor(color)
        }
    }

    // Returns the color to highlight initially, or -20 when there is none
    private fun getCurrentColor(): Int {
        var color = -20
        if (mode == 0) {
            val instance = ImageContainer.getInstance()
            // In mode 0, the stored background color counts only when getBackgroundId returns 3
            // and the color itself is not -20.
            if (instance.getBackgroundId() == 3 && ImageContainer.getInstance().getBgColor() != -20) {
                color = ImageContainer.getInstance().getBgColor()
            }
        }
        if (mode == 1) {
            val item = activity!!.photoView.getSelectedItem()
            // In mode 1, a selection that is missing or is not a TextItem throws
            // TypeCastException. Background colors 1 and 2 are treated as having no color.
            val itemText = (if (item is TextItem) item else null)
                ?: throw TypeCastException("null cannot be cast to non-null type com.bravonex.app.release.TextItem")
            var ti: TextItem?
            if (itemText.getBgColor() != 1 && itemText.getBgColor() != 2) {
                ti = itemText
            } else {
                ti = null
            }
            if (ti != null) {
                color = ti.getBgColor()
            }
        }
        return color
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmField
        var TAG: String = "FragmentBgColor"
    }
}

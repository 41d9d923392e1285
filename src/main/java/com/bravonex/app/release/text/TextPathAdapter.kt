/*
 * Lists text paths by their place in the paths list but remembers the selection only by name, so
 * every cell whose path has that name is highlighted. A click selects through setSelectedPath,
 * which redraws all cells, and then reports the picked path to the listener, if one is set.
 */
package com.bravonex.app.release.text

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bravonex.app.R
import com.bravonex.imagelib.GTextPath
import com.caverock.androidsvg.SVG

/**
 * The text path list: one cell per path showing its drawing; the selected path's cell is
 * highlighted. A tap selects the path and tells the listener its name and path drawing.
 */
class TextPathAdapter(private val context: Context?, private val paths: MutableList<GTextPath>) :
    RecyclerView.Adapter<TextPathAdapter.PathViewHolder>() {

    interface TextSelectionListener {
        fun onTextPathSelected(pathName: String?, svg: SVG?)
    }

    private var listener: TextSelectionListener? = null
    /**
     * Compared with GTextPath.name at bind time; while it is null, only paths whose name is null
     * are highlighted.
     */
    private var selectedPath: String? = null

    fun setTextSelectionListener(listener: TextSelectionListener?) {
        this.listener = listener
    }

    /**
     * Rebinds every cell so the highlight moves; a click comes through here too.
     */
    fun setSelectedPath(pathName: String?) {
        selectedPath = pathName
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PathViewHolder {
        // A null context falls back to the parent's.
        val view = LayoutInflater.from(context ?: parent.context).inflate(R.layout.text_path_item, parent, false)
        return PathViewHolder(view)
    }

    override fun onBindViewHolder(holder: PathViewHolder, position: Int) {
        val path = paths[position]
        // The cell draws the path's svg field, while a click passes its pathSvg to the listener.
        holder.image.setImageDrawable(SvgDrawable(path.svg))
        holder.itemView.setBackgroundColor(if (path.name == selectedPath) SELECTED_COLOR else 0)
        holder.itemView.setOnClickListener {
            // Read at click time, because the position seen at bind goes stale after list changes;
            // NO_POSITION means the item is being removed.
            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            val picked = paths[pos]
            setSelectedPath(picked.name)
            listener?.onTextPathSelected(picked.name, picked.pathSvg)
        }
    }

    override fun getItemCount(): Int = paths.size

    class PathViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.path_image)
    }

    /** Draws an SVG fitted into its bounds. */
    private class SvgDrawable(private val svg: SVG?) : Drawable() {
        override fun draw(canvas: Canvas) {
            // renderToCanvas fits the drawing into the drawable's bounds; a null SVG draws
            // nothing.
            svg?.renderToCanvas(canvas, RectF(bounds))
        }

        /**
         * Alpha and colour filters are ignored, so the drawing cannot be faded or tinted through
         * this drawable.
         */
        override fun setAlpha(alpha: Int) {}

        override fun setColorFilter(colorFilter: ColorFilter?) {}

        /**
         * Translucent, so the view never treats the drawing as covering its whole bounds.
         */
        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }

    companion object {
        private const val SELECTED_COLOR = 0x5500DCEC
    }
}

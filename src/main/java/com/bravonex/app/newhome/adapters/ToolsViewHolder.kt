/*
 * Finds each view of a tool entry once, when the holder is created. ToolsAdapter then sets the
 * text, the image, the visibility of both tags and the click handler on every bind. Taps are taken
 * by clickArea rather than by the whole item.
 */
package com.bravonex.app.newhome.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravonex.app.R

class ToolsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val image = itemView.findViewById<ImageView>(R.id.img)
    val clickArea = itemView.findViewById<View>(R.id.img_click_area)
    val name = itemView.findViewById<TextView>(R.id.name)
    val hotTag = itemView.findViewById<ImageView>(R.id.hot_tag)
    val premiumTag = itemView.findViewById<ImageView>(R.id.premium_tag)
}

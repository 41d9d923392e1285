/*
 * Holds a header row's view and looks up its title text view once, which stays null if the layout
 * has no such view.
 */
package com.bravonex.app.release

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravonex.app.R

class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView? = itemView.findViewById(R.id.title)
}

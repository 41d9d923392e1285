/*
 * Grid holder for video items whose bind override ignores every argument, so binding leaves the
 * view unchanged.
 */
package com.bravonex.app.release

import android.view.View

class VideoGridViewHolder(itemView: View) : MediaItemViewHolder(itemView) {

    override fun bind(requestManager: com.bumptech.glide.RequestManager?, item: MediaItemViewHolder.MediaItemData?, listener: View.OnClickListener?, position: Int, isR: Boolean) {
    }
}

/*
 * Holds a social template item's rounded image, which Glide loads into, and the touch view, which
 * takes taps and carries the bound TemplateData as its tag.
 */
package com.bravonex.app.newhome.adapters

import android.view.View
import com.makeramen.roundedimageview.RoundedImageView
import com.bravonex.app.R
import com.bravonex.baselib.common.BaseViewHolder

class SocialTemplateViewHolder(v: View) : BaseViewHolder(v) {
    val image : RoundedImageView = getView(R.id.social_template_img) as RoundedImageView
    val touchView: View = getView(R.id.social_touch_view)
}

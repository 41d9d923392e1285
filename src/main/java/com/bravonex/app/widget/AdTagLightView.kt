package com.bravonex.app.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.bravonex.app.R

/**
 * The small "Ad" label on native ad cards. init(type, textColor, light): type 1 reads "Ad", any
 * other type "Sponsored"; a textColor of -1 is white; light picks the light background.
 */
class AdTagLightView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        val pad = (3 * resources.displayMetrics.density).toInt()
        setPadding(pad * 2, pad, pad * 2, pad)
    }

    fun init(type: Int, textColor: Int, light: Boolean) {
        setText(if (type == 1) R.string.ads_tag_text else R.string.ads_tag_sponsored)
        setTextColor(textColor)
        setBackgroundResource(if (light) R.color.ads_tag_light_background else R.color.ads_tag_dark_background)
    }
}

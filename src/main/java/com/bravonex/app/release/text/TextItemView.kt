/*
 * Fills a text view from a saved recent text: setTemplate copies its text, colour, size, alignment
 * and font, falling back to the TemplateInfo2's attrib where a template field is empty.
 */
package com.bravonex.app.release.text

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.bravonex.app.release.FontManager
import com.bravonex.app.release.TextTypefaceUtils
import com.bravonex.app.release.gridtemplate.repo.TemplateInfo2
import java.io.File

/**
 * Shows a recent text as it looks on the canvas: its text in its colour, font and alignment.
 */
class TextItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    fun setTemplate(template: TemplateInfo2) {
        val attrib = template.attrib
        text = if (template.text.isNotEmpty()) template.text else attrib.text
        setTextColor(attrib.textColor)
        // Zero or less keeps the view's current size; a positive size is read as dp.
        if (attrib.textSize > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, attrib.textSize)
        }
        // align 0 is start, 2 is end, any other value (such as 1) centres.
        gravity = Gravity.CENTER_VERTICAL or when (attrib.align) {
            0 -> Gravity.START
            2 -> Gravity.END
            else -> Gravity.CENTER_HORIZONTAL
        }
        // A download path wins; otherwise the font name becomes <name>.ttf in FontManager's font
        // folder. With no path, or no typeface back, the current typeface stays.
        val path = if (template.fontDownloadpath.isNotEmpty()) template.fontDownloadpath
        else attrib.getFontName()?.let { File(FontManager.getInstance(context).getFontDir(), "$it.ttf").absolutePath }
        path?.let { TextTypefaceUtils.getInstance(context).getTypeface(File(it)) }?.let { typeface = it }
    }
}

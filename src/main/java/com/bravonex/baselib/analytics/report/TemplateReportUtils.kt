package com.bravonex.baselib.analytics.report

import android.text.TextUtils
import com.bravonex.cloudlib.template.TemplateInfo

/** The material type and tag a cloud template is reported under. */
class TemplateReportUtils {
    companion object {
        fun getPrimaryTag(info: TemplateInfo): Int = info.materialType

        /** "999" when the template has no tag, as the untagged material reports send. */
        fun getSecondaryTag(info: TemplateInfo): String = if (TextUtils.isEmpty(info.tag)) "999" else info.tag
    }
}

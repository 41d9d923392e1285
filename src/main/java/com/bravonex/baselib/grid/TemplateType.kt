package com.bravonex.baselib.grid

/** Kinds of grid template, by the number a template's work file stores (templateType). */
enum class TemplateType(val value: Int) {
    TEMPLATE_TYPE_GRID(1),
    TEMPLATE_TYPE_SCRAPBOOK(2),
    TEMPLATE_TYPE_CUSTOM_LAYOUT(3);
}

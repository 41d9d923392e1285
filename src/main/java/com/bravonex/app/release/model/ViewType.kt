package com.bravonex.app.release.model

/**
 * Row kinds of the layout lists: image and header rows, and the image rows' sections and states.
 * Trending and classic rows are image rows, so they share the image row's type id.
 */
enum class ViewType(private val id: Int) {
    ImageViewType(0),
    HeaderViewType(1),
    TRENDING(0),
    CLASSIC(0),
    NewState(0);

    fun typeId(): Int = id
}

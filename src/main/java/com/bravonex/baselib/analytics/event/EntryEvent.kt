/*
 * Reports which entrance opened the app as event bizny_entry; toString sends only the entrance
 * byte, so SHARE_VIA_GRID gives entrance=4 and the enum name never appears.
 */
package com.bravonex.baselib.analytics.event

data class EntryEvent(private val entrance: Entrance) : BaseEvent() {
    enum class Entrance(private val value: Byte) {
        MAIN_PAGE(1),
        SHARE_VIA_INSTASIZE(2),

        // 外部分享图片至App进入App编辑面板
        SHARE_VIA_EDIT(3),

        // 外部分享图片至App进入宫格面板
        SHARE_VIA_GRID(4)
        ;

        fun getValue(): Byte = value
    }

    override fun getEventName(): String = "bizny_entry"

    override fun toString(): String {
        return "entrance=${entrance.getValue()}"
    }

}

package com.bravonex.app.newhome

/**
 * Kinds of block in the home config's "index" list, matched against HomePageData.type.
 */
enum class BlockType(val value: Int) {
    BLOCK_BANNER(1),
    BLOCK_TOOL(2),
    BLOCK_LAYOUT(3),
    BLOCK_SOCIAL_TEMPLATE_1(4),
    BLOCK_SOCIAL_TEMPLATE_2(5),
    BLOCK_PROMOTE(6)
}

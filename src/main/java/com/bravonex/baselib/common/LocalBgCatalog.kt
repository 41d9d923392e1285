/*
 * Builds fixed tables of local background items and border styles once, in a companion object, and
 * looks them up with fallbacks. Two maps key the items of two packages by the number in their
 * drawable names, and two arrays list those same items in display order, with each item's itemId
 * equal to its array position. Border items pair a thumbnail with a BgBorder taken from a third
 * map. getBgItem resolves an item by position and findBgItem by map key; both choose a table from
 * a category value and fall back to that table's first item, or to the primary table's first item
 * for any other category.
 */
package com.bravonex.baselib.common

import com.bravonex.baselib.R
import com.bravonex.baselib.grid.GridResources

class LocalBgCatalog {
    companion object {
        /**
         * The iteration order of this HashMap is never used; primaryItemOrder supplies the display
         * order.
         */
        private val primaryItems = hashMapOf(
            1 to LocalBgItem(GridResources.idGroupOne, 0, R.drawable.bg_3_1_i, R.drawable.p3_1),
            2 to LocalBgItem(GridResources.idGroupOne, 1, R.drawable.bg_3_2_i, R.drawable.p3_2),
            5 to LocalBgItem(GridResources.idGroupOne, 2, R.drawable.bg_3_5_i, R.drawable.p3_5),
            8 to LocalBgItem(GridResources.idGroupOne, 3, R.drawable.bg_3_8_i, R.drawable.p3_8),
            3 to LocalBgItem(GridResources.idGroupOne, 4, R.drawable.bg_3_3_i, R.drawable.p3_3),
            4 to LocalBgItem(GridResources.idGroupOne, 5, R.drawable.bg_3_4_i, R.drawable.p3_4),
            7 to LocalBgItem(GridResources.idGroupOne, 6, R.drawable.bg_3_7_i, R.drawable.p3_7),
            10 to LocalBgItem(GridResources.idGroupOne, 7, R.drawable.bg_3_10_i, R.drawable.p3_10),
            9 to LocalBgItem(GridResources.idGroupOne, 8, R.drawable.bg_3_9_i, R.drawable.p3_9),
            11 to LocalBgItem(GridResources.idGroupOne, 9, R.drawable.bg_3_11_i, R.drawable.p3_11),
            6 to LocalBgItem(GridResources.idGroupOne, 10, R.drawable.bg_3_6_i, R.drawable.p3_6)
        )

        /**
         * Position i holds the item whose itemId is i; for example, position 2 holds key 5, and
         * position 4 holds key 3.
         */
        val primaryItemOrder = arrayOf(
            primaryItems[1],
            primaryItems[2],
            primaryItems[5],
            primaryItems[8],
            primaryItems[3],
            primaryItems[4],
            primaryItems[7],
            primaryItems[10],
            primaryItems[9],
            primaryItems[11],
            primaryItems[6]
        )

        /**
         * Built like primaryItems: keys are the numbers in the drawable names, and each itemId is
         * the item's position in secondaryItemOrder.
         */
        private val secondaryItems = hashMapOf(
            7 to LocalBgItem(GridResources.idGroupTwo, 0, R.drawable.bg_2_7_i, R.drawable.p2_7),
            1 to LocalBgItem(GridResources.idGroupTwo, 1, R.drawable.bg_2_1_i, R.drawable.p2_1),
            11 to LocalBgItem(GridResources.idGroupTwo, 2, R.drawable.bg_2_11_i, R.drawable.p2_11),
            2 to LocalBgItem(GridResources.idGroupTwo, 3, R.drawable.bg_2_2_i, R.drawable.p2_2),
            9 to LocalBgItem(GridResources.idGroupTwo, 4, R.drawable.bg_2_9_i, R.drawable.p2_9),
            4 to LocalBgItem(GridResources.idGroupTwo, 5, R.drawable.bg_2_4_i, R.drawable.p2_4),
            8 to LocalBgItem(GridResources.idGroupTwo, 6, R.drawable.bg_2_8_i, R.drawable.p2_8),
            12 to LocalBgItem(GridResources.idGroupTwo, 7, R.drawable.bg_2_12_i, R.drawable.p2_12),
            3 to LocalBgItem(GridResources.idGroupTwo, 8, R.drawable.bg_2_3_i, R.drawable.p2_3),
            5 to LocalBgItem(GridResources.idGroupTwo, 9, R.drawable.bg_2_5_i, R.drawable.p2_5),
            13 to LocalBgItem(GridResources.idGroupTwo, 10, R.drawable.bg_2_13_i, R.drawable.p2_13),
            10 to LocalBgItem(GridResources.idGroupTwo, 11, R.drawable.bg_2_10_i, R.drawable.p2_10),
            6 to LocalBgItem(GridResources.idGroupTwo, 12, R.drawable.bg_2_6_i, R.drawable.p2_6)
        )

        /**
         * Position 0 holds key 7 and position 12 holds key 6, matching their itemIds.
         */
        val secondaryItemOrder = arrayOf(
            secondaryItems[7],
            secondaryItems[1],
            secondaryItems[11],
            secondaryItems[2],
            secondaryItems[9],
            secondaryItems[4],
            secondaryItems[8],
            secondaryItems[12],
            secondaryItems[3],
            secondaryItems[5],
            secondaryItems[13],
            secondaryItems[10],
            secondaryItems[6]
        )

        /**
         * Keys and BgBorder itemIds differ: key 8 carries itemId 3, the position of its entry in
         * borderItems.
         */
        private val borderStyles = hashMapOf(
            0 to BgBorder(0, R.drawable.box_top, R.drawable.box_mid, R.drawable.box_base),
            1 to BgBorder(1, R.drawable.round_top, R.drawable.round_mid, R.drawable.round_base),
            2 to BgBorder(2, R.drawable.dot_top, R.drawable.dot_mid, R.drawable.dot_base),
            8 to BgBorder(3, R.drawable.oldphoto1_top, R.drawable.oldphoto1_mid, R.drawable.oldphoto1_base),
            7 to BgBorder(4, R.drawable.oldphoto2_top, R.drawable.oldphoto2_mid, R.drawable.oldphoto2_base),
            9 to BgBorder(5, R.drawable.stamp2_top, R.drawable.stamp2_mid, R.drawable.stamp2_base),
            3 to BgBorder(6, R.drawable.angle_top, R.drawable.angle_mid, R.drawable.angle_base),
            4 to BgBorder(7, R.drawable.corner_top, R.drawable.corner_mid, R.drawable.corner_base),
            5 to BgBorder(8, R.drawable.stamp_top, R.drawable.stamp_mid, R.drawable.stamp_base),
            6 to BgBorder(9, R.drawable.lace_top, R.drawable.lace_mid, R.drawable.lace_base)
        )

        /**
         * Every entry has packageId -10 and patternResId 0. itemId is the borderStyles key, while
         * the attached BgBorder's itemId is the position here: position 3 has itemId 8 and a
         * border with itemId 3.
         */
        val borderItems = arrayOf(
            LocalBgItem(-10, 0, R.drawable.bg_border_1_i, 0, border = borderStyles[0]),
            LocalBgItem(-10, 1, R.drawable.bg_border_2_i, 0, border = borderStyles[1]),
            LocalBgItem(-10, 2, R.drawable.bg_border_3_i, 0, border = borderStyles[2]),
            LocalBgItem(-10, 8, R.drawable.bg_border_9_i, 0, border = borderStyles[8]),
            LocalBgItem(-10, 7, R.drawable.bg_border_8_i, 0, border = borderStyles[7]),
            LocalBgItem(-10, 9, R.drawable.bg_border_10_i, 0, border = borderStyles[9]),
            LocalBgItem(-10, 3, R.drawable.bg_border_4_i, 0, border = borderStyles[3]),
            LocalBgItem(-10, 4, R.drawable.bg_border_5_i, 0, border = borderStyles[4]),
            LocalBgItem(-10, 5, R.drawable.bg_border_6_i, 0, border = borderStyles[5]),
            LocalBgItem(-10, 6, R.drawable.bg_border_7_i, 0, border = borderStyles[6])
        )

        /**
         * Positions 0, 2 and 3 hold the border, primary and secondary lists; position 1 holds a
         * one-element String array, not items.
         */
        val allLists = arrayOf(
            borderItems,
            arrayOf(""),
            primaryItemOrder,
            secondaryItemOrder
        )

        /** The items of the first local background package ("bg_p1"), category two, in order. */
        fun solidItems(): Array<LocalBgItem?> = primaryItemOrder

        /** The items of the second local background package ("bg_p2"), category three, in order. */
        fun gradientItems(): Array<LocalBgItem?> = secondaryItemOrder

        /**
         * Looks up by borderStyles key, so getBorderStyle(3) gives the angle pieces with itemId 6;
         * any key outside 0..9 gives null.
         */
        fun getBorderStyle(index: Int) = borderStyles[index]
        
        /**
         * Looks up by position in borderItems instead, falling back to position 0 when the index
         * is out of range; getBorderStyleAt(3) gives the key-8 border, whose itemId is 3.
         */
        fun getBorderStyleAt(index: Int) = borderItems
            .getOrElse(index) { borderItems[0] }?.border!!

        /**
         * itemId is treated as a position: getBgItem(categoryTwo, 2) returns the key-5 item, while
         * itemId 20 or -1 falls back to position 0, the key-1 item.
         */
        fun getBgItem(index: Int, itemId: Int): LocalBgItem {
            return when (index) {
                GridResources.categoryTwo -> primaryItemOrder.getOrElse(itemId) { primaryItemOrder[0] }
                GridResources.categoryThree -> secondaryItemOrder.getOrElse(itemId) { secondaryItemOrder[0] }
                else -> primaryItemOrder[0]
            }!!
        }

        /**
         * packageId is treated as a map key: findBgItem(categoryThree, 12) returns the bg_2_12
         * item from position 7, while a missing key such as 0 or 14 falls back to the key-7 item
         * at position 0.
         */
        fun findBgItem(index: Int, packageId: Int): LocalBgItem {
            return when (index) {
                GridResources.categoryTwo -> primaryItems.getOrElse(packageId) { primaryItemOrder[0] }
                GridResources.categoryThree -> secondaryItems.getOrElse(packageId) { secondaryItemOrder[0] }
                else -> primaryItemOrder[0]
            }!!
        }
    }
}

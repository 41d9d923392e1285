/*
 * Maps integer ratio types to proportion items that each hold an icon and two proportion floats,
 * and getRatio never returns null.
 */
package com.bravonex.app.release.ratio

import com.bravonex.app.R
import com.bravonex.app.release.ProportionItem

/**
 * Keys run from 1 to 20 with no gaps. Types 1, 2 and 20 carry -1f for both floats, and the rest
 * give width then height: type 10 is 1.91 by 1, and type 19 is the inverse.
 */
private val ratioMap = hashMapOf(
        2 to ProportionItem(2, R.drawable.img_ratio_original,-1f,-1f),

        1 to ProportionItem(1, R.drawable.img_ratio_original,-1f,-1f),


        3 to ProportionItem(3, R.drawable.icon_1to1,1f,1f),
        4 to ProportionItem(4, R.drawable.icon_4to5,4f,5f),
        5 to ProportionItem(5,R.drawable.icon_9to16, 9f, 16f),
        7 to ProportionItem(7,R.drawable.icon_16to9,16f,9f),

        6 to ProportionItem(6,R.drawable.icon_3to4, 3f, 4f),
        8 to ProportionItem(8,R.drawable.icon_4to3, 4f, 3f),

        9 to ProportionItem(9, R.drawable.img_ratio_facebook_cover,820f,312f),
        10 to ProportionItem(10,R.drawable.icon_191to1, 1.91f, 1f),

        11 to ProportionItem(11,R.drawable.icon_5to7,5f,7f),
        12 to ProportionItem(12,R.drawable.icon_7to5,7f,5f),
        13 to ProportionItem(13,R.drawable.icon_5to4,5f,4f),
        14 to ProportionItem(14,R.drawable.icon_3to5, 3f, 5f),
        15 to ProportionItem(15,R.drawable.icon_5to3,5f,3f),
        16 to ProportionItem(16,R.drawable.icon_2to3, 2f, 3f),
        17 to ProportionItem(17,R.drawable.icon_3to2,3f,2f),


        18 to ProportionItem(18, R.drawable.img_ratio_twitter_cover,3f,1f),
        19 to ProportionItem(19,R.drawable.icon_1to191,1f, 1.91f),

        20 to ProportionItem(20, R.drawable.customratio,-1f,-1f)
)

// Unknown ratio types fall back to the original ratio (type 2).
fun getRatio(ratio:Int) : ProportionItem {
	// The !! cannot fail because key 2 is always present, so getRatio(0) and getRatio(21) both
	// return the type 2 item, while getRatio(5) returns 9 by 16.
	return ratioMap[ratio]?: ratioMap[2]!!
}

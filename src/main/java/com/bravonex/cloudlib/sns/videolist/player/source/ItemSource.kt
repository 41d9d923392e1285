package com.bravonex.cloudlib.sns.videolist.player.source

import com.bravonex.baselib.sns.feed.play.card.CardItemCallback

/**
 * The list cards a DragHelper watches, by adapter position.
 */
interface ItemSource {
    fun getCardItem(position: Int): CardItemCallback?
    fun getCardCount(): Int
}

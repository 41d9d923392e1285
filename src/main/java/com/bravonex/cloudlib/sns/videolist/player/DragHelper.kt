/*
 * Tracks which card positions of a RecyclerView are near the screen and which are playing. A
 * scroll listener added in init calls update. update compares the visible positions with the last
 * pass to send onVisible and onInvisible, then, unless paused, calls updateActive. updateActive
 * ranks on-screen cards by how much of their height shows and activates the top ones. pause,
 * release and onDataChanged deactivate every active card, and resume and onDataChanged run update
 * again through post.
 */
package com.bravonex.cloudlib.sns.videolist.player

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravonex.baselib.sns.feed.play.card.CardItemCallback
import com.bravonex.cloudlib.sns.videolist.player.source.ItemSource

/**
 * Follows a list's scrolling and tells its cards when they come into view and leave it, and which
 * of them are active (may play their video): the most visible ones, at most [maxActive].
 *
 * @param headerCount positions before the first card, never reported
 * @param visibleSlack positions beyond each screen edge still counted as visible (for preloading)
 * @param maxActive cards active at the same time
 */
class DragHelper(
    private val source: ItemSource,
    private val listView: RecyclerView,
    private val headerCount: Int,
    private val visibleSlack: Int,
    private val maxActive: Int
) {
    /**
     * Positions reported visible by the last update, including the slack range, so each card gets
     * one onVisible and one onInvisible.
     */
    private val visible = HashSet<Int>()
    /**
     * Maps each active position to the view passed to setActive, so deactivate gets that same view
     * even after it has scrolled off.
     */
    private val active = HashMap<Int, View>()
    private var lastFirst = 0
    private var paused = false

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Any negative delta counts as backward. update uses this only when the first visible
            // position has not changed.
            update(dy >= 0 && dx >= 0)
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) update(true)
        }
    }

    init {
        listView.addOnScrollListener(scrollListener)
    }

    fun resume() {
        paused = false
        listView.post { update(true) }
    }

    fun pause() {
        paused = true
        deactivateAll()
    }

    fun release() {
        listView.removeOnScrollListener(scrollListener)
        deactivateAll()
        for (pos in visible) source.getCardItem(pos)?.onInvisible()
        visible.clear()
    }

    /** The adapter's data changed: positions are no longer valid, so start over. */
    fun onDataChanged() {
        deactivateAll()
        visible.clear()
        listView.post { update(true) }
    }

    private fun update(forward: Boolean) {
        val manager = listView.layoutManager as? LinearLayoutManager ?: return
        val first = manager.findFirstVisibleItemPosition()
        val last = manager.findLastVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION) return
        val scrollingForward = if (first != lastFirst) first > lastFirst else forward
        lastFirst = first

        val count = source.getCardCount()
        // The range skips headers and ends at getCardCount() - 1. With headerCount 1, first 0,
        // last 4, visibleSlack 2 and 10 cards, positions 1 to 6 are checked.
        val from = maxOf(headerCount, first - visibleSlack)
        val to = minOf(count - 1, last + visibleSlack)
        val nowVisible = HashSet<Int>()
        for (pos in from..to) {
            val card = source.getCardItem(pos) ?: continue
            nowVisible.add(pos)
            if (!visible.contains(pos)) card.onVisible(scrollingForward, pos)
        }
        for (pos in visible) {
            if (!nowVisible.contains(pos)) source.getCardItem(pos)?.onInvisible()
        }
        visible.clear()
        visible.addAll(nowVisible)

        if (!paused) updateActive(manager, first, last)
    }

    private fun updateActive(manager: LinearLayoutManager, first: Int, last: Int) {
        val ranked = ArrayList<Pair<Int, Float>>()
        for (pos in maxOf(first, headerCount)..last) {
            if (source.getCardItem(pos) == null) continue
            val view = manager.findViewByPosition(pos) ?: continue
            ranked.add(pos to visibleFraction(view))
        }
        ranked.sortByDescending { it.second }
        // Cards with no visible pixels are never activated, and a negative maxActive activates
        // none. With fractions 0.9, 0.4 and 0 and maxActive 1, only the first card is wanted.
        val wanted = ranked.filter { it.second > 0f }.take(maxOf(0, maxActive)).map { it.first }.toSet()

        // Deactivation runs before activation, so with maxActive 1 the old card stops before the
        // new one starts.
        val iterator = active.entries.iterator()
        while (iterator.hasNext()) {
            val (pos, view) = iterator.next()
            if (!wanted.contains(pos)) {
                source.getCardItem(pos)?.deactivate(view, pos)
                iterator.remove()
            }
        }
        for (pos in wanted) {
            if (active.containsKey(pos)) continue
            val view = manager.findViewByPosition(pos) ?: continue
            source.getCardItem(pos)?.setActive(view, pos)
            active[pos] = view
        }
    }

    private fun visibleFraction(view: View): Float {
        val height = view.height
        if (height <= 0) return 0f
        val top = maxOf(view.top, 0)
        val bottom = minOf(view.bottom, listView.height)
        // Share of the view's height inside the list's bounds: a 400-pixel card with top -100
        // shows 300 / 400 = 0.75.
        return maxOf(0, bottom - top).toFloat() / height
    }

    private fun deactivateAll() {
        for ((pos, view) in active) source.getCardItem(pos)?.deactivate(view, pos)
        active.clear()
    }
}

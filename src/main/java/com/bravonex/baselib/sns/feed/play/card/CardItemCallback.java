package com.bravonex.baselib.sns.feed.play.card;

import android.view.View;

/**
 * A card in a scrolling list that is told when it becomes visible or invisible and when it becomes
 * the active (playing) card.
 */
public interface CardItemCallback {
    void onVisible(boolean visible, int position);

    void onInvisible();

    void setActive(View view, int position);

    void deactivate(View view, int position);

    String getUniqueTag();
}

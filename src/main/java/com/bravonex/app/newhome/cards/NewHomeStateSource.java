package com.bravonex.app.newhome.cards;

import com.bravonex.baselib.common.BaseViewHolder;
import com.bravonex.baselib.sns.feed.play.card.CardItemCallback;

/**
 * A card callback that can also lay out a card into a holder at a given position.
 */
public interface NewHomeStateSource extends CardItemCallback {

  int getIndex();

  int getTotal();

  /**
   * 布局某个卡片
   *
   * @param holder   the holder
   * @param position the position
   */
  void bindItem(BaseViewHolder holder, int position);

}

package com.bravonex.app.cloud.share.newshare.card;

import com.bravonex.baselib.common.BaseViewHolder;

/**
 * The shown cards use view types 21 (store), 23 (Luna) and 24 (premium video).
 */
public interface Card {
    /**
     * 绑定数据
     * viewholder view holder
     * position	The position of the item within the adapter's data set.
     */
    void bind(BaseViewHolder holder, int position);

    /**
     * 返回view的type
     *
     * @return type
     */
    int getViewType();

    /**
     * on resume in active
     */
    void resume();

    /**
     * on pause in active
     */
    void pause();

    /**
     * delete card
     */
    void destroy();
}

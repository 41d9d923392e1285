/*
 * A RecyclerView view holder for a promotion card that does nothing beyond handing its item view
 * to the base class.
 */
package com.bravonex.app.material.promotion.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.material.promotion.contract.PromoteCardItem;

/**
 * 广告卡片
 */
public class PromoteCardHolder extends RecyclerView.ViewHolder implements PromoteCardItem {

  public PromoteCardHolder(View item) {
    super(item);
  }
}

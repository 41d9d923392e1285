package com.bravonex.app.material.promotion.contract;

import android.content.Context;

/**
 * A promotion card with a title.
 */
public interface PromoteCardView {
    void setTitle(String title);

    Context getContext();
}

/*
 * Receives a tap on a promotion card slot, given by its index.
 */
package com.bravonex.app.material.promotion.contract;

public interface PromoteClickListener {
    void onPromoteClick(int slot);
}

package com.bravonex.app.cloud.share.newshare.callback;

/**
 * Callback from the result page's premium cards to the page.
 */
public interface ShareCallback {
    /**
     * A premium card's call to action was tapped; source is the card's premium-dialog source code.
     */
    void onPremiumClick(int source);
}

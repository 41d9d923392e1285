package com.bravonex.app.material.promotion.contract;

/**
 * The head card of the promotion list: it shows the banner space and binds nothing.
 */
public interface PromoteCardItem {
}

package com.bravonex.app.material.promotion.event;

/**
 * A tap on a promoted material: its section type (PromotionTypes) and the material itself.
 */
public class PromotionEvent {
    private final int type;
    private final Object resource;

    public PromotionEvent(int type, Object resource) {
        this.type = type;
        this.resource = resource;
    }

    public int getType() {
        return type;
    }

    public Object getResource() {
        return resource;
    }
}

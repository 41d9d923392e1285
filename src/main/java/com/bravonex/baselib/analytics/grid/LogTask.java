package com.bravonex.baselib.analytics.grid;

/**
 * The material promotion page's event: where it was entered from (1 and 2 the two promotion
 * entries, 3 any other) and what happened (1 shown).
 */
public class LogTask extends GridEvent {
    private final byte entrance;
    private final byte act;

    public LogTask(byte entrance, byte act) {
        this.entrance = entrance;
        this.act = act;
    }

    @Override
    public String getEventName() {
        return "grid_material_promotion";
    }

    @Override
    public String toString() {
        return "entrance=" + entrance + '&' + "act=" + act;
    }
}

package com.bravonex.app.infoc.gridplus;

import com.bravonex.baselib.analytics.grid.GridEvent;

/**
 * A tool opened from the fast-tools panel of the main page (act: 1 more tools, 2 instant share,
 * 3 grid, 4 editor, 6 slideshow, 7 free mode, 8 poster, 9 filmstrip, 16 wow camera, 18 pattern,
 * 19 meme, or a featured tool's logging id).
 */
public class GridPlusEvent extends GridEvent {
    private final byte act;

    public GridPlusEvent(byte act) {
        this.act = act;
    }

    @Override
    public String getEventName() {
        return "grid_fast_tools";
    }

    @Override
    public String toString() {
        return "act=" + act;
    }

    public void send() {
        reportAsync();
    }
}

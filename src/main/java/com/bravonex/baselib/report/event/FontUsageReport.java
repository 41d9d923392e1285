package com.bravonex.baselib.report.event;

import com.bravonex.baselib.event.StatsEvent;

/**
 * Which kind of font a saved text used: page, action and font type (1 downloaded, 2 built in,
 * 3 other).
 */
public class FontUsageReport extends StatsEvent {
    private final byte page;
    private final byte act;
    private final byte fontType;

    public FontUsageReport(byte page, byte act, byte fontType) {
        this.page = page;
        this.act = act;
        this.fontType = fontType;
    }

    @Override
    public String getEventName() {
        return "grid_font_android";
    }

    @Override
    public String toString() {
        return "pagetype=" + page + "&act=" + act + "&fonttype=" + fontType;
    }
}

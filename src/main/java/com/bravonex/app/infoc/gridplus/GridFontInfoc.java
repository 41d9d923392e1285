/*
 * Reports a "grid_font_android" analytics event; sendFontReport builds an instance and calls
 * report(), and toString writes the page type, action and font as key=value pairs.
 */
package com.bravonex.app.infoc.gridplus;

import com.bravonex.baselib.analytics.grid.GridEvent;

public class GridFontInfoc extends GridEvent{
	private byte pageType;
	private byte act;
	private String fontName;	// font name
	
	public GridFontInfoc(byte pageType, byte act, String fontName2) {
		this.pageType = pageType;
		this.act = act;
		this.fontName = fontName2;
	}
	
	@Override
	public String toString() {
		return "pagetype=" + pageType + "&act=" + act + "&font=" + fontName;
	}
	
	public static void sendFontReport(byte pageType, byte act, String fontName) {
		GridFontInfoc infoc = new GridFontInfoc(pageType, act, fontName);
		infoc.report();
	}

	/**
	 * Maps a font category to its report code, e.g. 9 gives 4 and 5 gives 2; unlisted categories
	 * such as 2 give 0.
	 */
	public static int mapFontCategory(int category) {
		int rst = 0;
		switch (category) {
			case 0:
				rst = 1;
				break;
			case 1:
				rst = 3;
				break;
			case 3:
				rst = 5;
				break;
			case 9:
				rst = 4;
				break;
			case 5:
				rst = 2;

				break;
			case 4:
				rst = 6;
				break;
			case 10:
				rst = 7;
				break;
			case 11:
				rst = 9;
				break;

			default:
				break;
		}
		return rst;
	}

	@Override
	public String getEventName() {
		return "grid_font_android";
	}
}

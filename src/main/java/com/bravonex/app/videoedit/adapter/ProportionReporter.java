/*
 * Turns a card's visibility change into edit statistics. The constructor fixes a type. Whenever
 * onVisible reports the card as not visible, reportStatistics maps that type to one code and sends
 * it to EditClickEvent, InfocAReporter and EditClickReport. The other CardItemCallback methods do
 * nothing, and getUniqueTag returns null.
 */
package com.bravonex.app.videoedit.adapter;

import android.view.View;

import com.bravonex.app.infoc.editor.EditClickReport;
import com.bravonex.app.infoc.gridplus.EditClickEvent;
import com.bravonex.app.infoc.report.InfocAReporter;
import com.bravonex.baselib.sns.feed.play.card.CardItemCallback;

/**
 * Visibility callback that sends one edit-entry statistic for each card, chosen by type. labelId
 * and iconId are only stored for callers.
 */
public class ProportionReporter implements CardItemCallback {

    /**
     * All three are fixed at construction, and no setters exist.
     */
    private int type, labelId, iconId;

    public ProportionReporter(int type, int labelId, int iconId) {
        this.type = type;
        this.labelId = labelId;
        this.iconId = iconId;
    }

    public int getType() {
        return type;
    }

    public int getLabelId() {
        return labelId;
    }

    public int getIconId() {
        return iconId;
    }

    /**
     * Types 1 to 12 each map to a single code, and the same code goes to all three reporters; any
     * other type sends nothing. For example, type 3 sends 120 through reportEditFromAlbum on
     * EditClickEvent and InfocAReporter, and through reportEditVideo on EditClickReport.
     */
    protected void reportStatistics() {
        switch (type) {
            case 1:
                EditClickEvent.reportEditFromAlbum(203);
                InfocAReporter.reportEditFromAlbum(203);
                EditClickReport.reportEditVideo(203);
                break;
            case 2:
                EditClickEvent.reportEditFromAlbum(103);
                InfocAReporter.reportEditFromAlbum(103);
                EditClickReport.reportEditVideo(103);
                break;
            case 3:
                EditClickEvent.reportEditFromAlbum(120);
                InfocAReporter.reportEditFromAlbum(120);
                EditClickReport.reportEditVideo(120);
                break;
            case 4:
                EditClickEvent.reportEditFromAlbum(108);
                InfocAReporter.reportEditFromAlbum(108);
                EditClickReport.reportEditVideo(108);
                break;
            case 5:
                EditClickEvent.reportEditFromAlbum(109);
                InfocAReporter.reportEditFromAlbum(109);
                EditClickReport.reportEditVideo(109);
                break;
            case 6:
                EditClickEvent.reportEditFromAlbum(105);
                InfocAReporter.reportEditFromAlbum(105);
                EditClickReport.reportEditVideo(105);
                break;
            case 7:
                EditClickEvent.reportEditFromAlbum(107);
                InfocAReporter.reportEditFromAlbum(107);
                EditClickReport.reportEditVideo(107);
                break;
            case 8:
                EditClickEvent.reportEditFromAlbum(104);
                InfocAReporter.reportEditFromAlbum(104);
                EditClickReport.reportEditVideo(104);
                break;
            case 9:
                EditClickEvent.reportEditFromAlbum(202);
                InfocAReporter.reportEditFromAlbum(202);
                EditClickReport.reportEditVideo(202);
                break;
            case 10:
                EditClickEvent.reportEditFromAlbum(119);
                InfocAReporter.reportEditFromAlbum(119);
                EditClickReport.reportEditVideo(119);
                break;
            case 11:
                EditClickEvent.reportEditFromAlbum(102);
                InfocAReporter.reportEditFromAlbum(102);
                EditClickReport.reportEditVideo(102);
                break;
            case 12:
                EditClickEvent.reportEditFromAlbum(116);
                InfocAReporter.reportEditFromAlbum(116);
                EditClickReport.reportEditVideo(116);
                break;
            default:break;
        }
    }

    @Override
    public void setActive(View view, int position) {

    }

    @Override
    public void onVisible(boolean visible, int position) {
        // Reporting fires on the change to not visible, and every such call reports again. A card
        // that leaves view repeatedly is therefore counted each time.
        if(!visible) {
            reportStatistics();
        }
    }

    @Override
    public void onInvisible() {

    }

    @Override
    public void deactivate(View view, int position) {

    }

    @Override
    public String getUniqueTag() {
        // Returning null gives this callback no tag of its own.
        return null;
    }
}

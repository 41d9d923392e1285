/*
 * Holds one notification analytics record and writes it as ampersand-joined key=value pairs under
 * the event name grid_sn_notification2. Each of the two field constructors fills either notiType
 * or gcmId and sets the other to 0, so a record carries one of the two identifiers.
 */
package com.bravonex.baselib.analytics.grid;

public class GridNotificationEvent extends GridEvent {
    private byte resultWay;
    private byte notiType;
    private byte operation;
    private int gcmId;
    private int pushType;
    private int popup;

    public GridNotificationEvent(byte resultWay, byte notiType, byte operation, int pushType) {
        this.resultWay = resultWay;
        this.notiType = notiType;
        this.operation = operation;
        this.gcmId = 0;
        this.pushType = pushType;
    }

    /**
     * Both constructors accept a call of the form (byte, byte, byte, int); Java then picks the
     * first one as more specific, so a byte in the third position is read as notiType, not gcmId.
     */
    public GridNotificationEvent(byte resultWay, byte operation, int gcmId, int pushType) {
        this.resultWay = resultWay;
        this.notiType = 0;
        this.operation = operation;
        this.gcmId = gcmId;
        this.pushType = pushType;
    }

    public GridNotificationEvent() {
    }

    @Override
    public String toString() {
        return "result_way=" + resultWay + '&' +
                "noti_type=" + notiType + '&' +
                "operation=" + operation + '&' +
                "gcm_id=" + gcmId + '&' +
                "popup=" + popup + '&' +
                "push_type=" + pushType;
    }

    @Override
    public String getEventName() {
        return "grid_sn_notification2";
    }
}

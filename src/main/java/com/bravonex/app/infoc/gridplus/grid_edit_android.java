package com.bravonex.app.infoc.gridplus;

import android.os.Parcel;
import android.os.Parcelable;

import com.bravonex.baselib.analytics.grid.GridEvent;

/**
 * The grid copy of the edit-page event (table grid_edit_android, next to bizny_edit and vido_edit):
 * the edit's source, the act (same codes as BiznyEditReport.Act, e.g. 28 border adjusted, 31 save
 * window shown, 32 save window tapped), the stay time and an extra value (-1 when unused).
 */
public class grid_edit_android extends GridEvent implements Parcelable {
    private final byte source;
    private final byte act;
    private final int staytime;
    private final byte extra;

    public grid_edit_android(byte source, byte act, int staytime, byte extra) {
        this.source = source;
        this.act = act;
        this.staytime = staytime;
        this.extra = extra;
    }

    /** The source of the current edit session, as reported (see PageSourceResolver). */
    public static byte sessionId() {
        return PageSourceResolver.resolveSourceType();
    }

    public static byte getSource() {
        return sessionId();
    }

    /** An act on the edit page of the current session. */
    public static void report(byte act) {
        new grid_edit_android(sessionId(), act, -1, (byte) -1).report();
    }

    @Override
    public String getEventName() {
        return "grid_edit_android";
    }

    @Override
    public String toString() {
        return "source=" + source + "&act=" + act + "&staytime=" + staytime + "&extra=" + extra;
    }

    // Parcelable: the video trim screen hands the event on to the video editor in its intent.
    protected grid_edit_android(Parcel in) {
        this(in.readByte(), in.readByte(), in.readInt(), in.readByte());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(source);
        dest.writeByte(act);
        dest.writeInt(staytime);
        dest.writeByte(extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<grid_edit_android> CREATOR = new Creator<grid_edit_android>() {
        @Override
        public grid_edit_android createFromParcel(Parcel in) {
            return new grid_edit_android(in);
        }

        @Override
        public grid_edit_android[] newArray(int size) {
            return new grid_edit_android[size];
        }
    };
}

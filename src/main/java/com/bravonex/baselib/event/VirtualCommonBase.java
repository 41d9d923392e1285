/*
 * Holds one process-wide implementation that supplies a channel string and an enabled flag.
 * setInstance must be called before getInstance; until then getInstance throws a RuntimeException.
 */
package com.bravonex.baselib.event;

public abstract class VirtualCommonBase {
    private static VirtualCommonBase base;

    public abstract String getChannel();

    public abstract boolean isEnabled();

    /**
     * The last call wins. Passing null clears the holder, so getInstance throws again.
     */
    public static void setInstance(VirtualCommonBase virtualCommonBase) {
        base = virtualCommonBase;
    }

    public static VirtualCommonBase getInstance() {
        VirtualCommonBase virtualCommonBase = base;
        if (virtualCommonBase == null) {
            throw new RuntimeException("Virtual Commmon Base is null");
        }
        return virtualCommonBase;
    }
}

package com.bravonex.imagelib.camera;

/**
 * Process-wide state of the camera screen, read by the save and share screens.
 */
public class CameraState {
    /** Id of the effect picked in the camera; 0 or less is none, 10000 and up are clip effects. */
    public static int selectedEffectId = 0;
    /** Filter group and filter chosen in the camera for photos. */
    public static com.bravonex.imagelib.resources.filter.FilterGroupInfo photoFilterGroup;
    public static com.bravonex.imagelib.filter.filterinfo.IFilterInfo photoFilterInfo;
    /** Filter group and filter chosen in the camera for videos. */
    public static com.bravonex.imagelib.resources.filter.FilterGroupInfo videoFilterGroup;
    public static com.bravonex.imagelib.filter.filterinfo.IFilterInfo videoFilterInfo;
}

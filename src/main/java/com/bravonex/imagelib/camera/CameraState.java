package com.bravonex.imagelib.camera;

/**
 * Process-wide state of the camera screen, read by the save and share screens.
 */
public class CameraState {
    /** Id of the effect picked in the camera; 0 or less is none, 10000 and up are clip effects. */
    public static int selectedEffectId = 0;
}

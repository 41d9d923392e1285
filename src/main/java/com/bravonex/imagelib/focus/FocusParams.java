package com.bravonex.imagelib.focus;

/**
 * The focus (selective blur) mask of an image.
 */
public class FocusParams {
}

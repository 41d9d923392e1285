package com.bravonex.imagelib.resources.filter;

/**
 * A group of filters; its type (see FilterTypes) decides what the level slider changes.
 */
public class FilterGroupInfo {
    public int type;
}

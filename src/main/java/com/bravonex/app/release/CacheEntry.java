package com.bravonex.app.release;

/**
 * One element of an image's name cache: a name and the value cached under it.
 */
public class CacheEntry {
    public String name;
    public String value;
}

/*
 * Common type for ServiceLabel and its builder; it declares nothing beyond com.google.e.am.
 */
package com.google.d.a.a.settings;

public interface ServiceLabelOrBuilder extends com.google.e.am {
}

/*
 * Common type for ServiceSettings and its builder; it declares nothing beyond com.google.e.am.
 */
package com.google.d.a.a.settings;

public interface ServiceSettingsOrBuilder extends com.google.e.am {
}

/*
 * Marker interface extending com.google.e.am, implemented by ap and ap.Builder.
 */
package com.google.d.a.a.b;

public interface aq extends
        com.google.e.am {
}

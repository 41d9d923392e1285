/*
 * Marker interface extending com.google.e.am, implemented by ar and ar.Builder.
 */
package com.google.d.a.a.b;

public interface as extends
        com.google.e.am {
}

/*
 * Read-side interface that both MediaEvent and its Builder implement.
 */
package com.google.d.a.a.settings;

public interface MediaEventOrBuilder extends
    com.google.e.am {

}

/*
 * An interface with no members of its own that only extends com.google.e.am.
 */
package com.google.d.a.a.settings;

public interface EmptyMessageOrBuilder2 extends
    com.google.e.am {
  }

/*
 * Interface shared by cs and cs.a_2, adding no members to com.google.e.am.
 */
package com.google.d.a.a.b;

public  interface ct extends
     com.google.e.am {
}

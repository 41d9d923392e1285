/*
 * Interface shared by cq and cq.a_2, adding no members to com.google.e.am.
 */
package com.google.d.a.a.b;

public  interface cr extends
     com.google.e.am {
}

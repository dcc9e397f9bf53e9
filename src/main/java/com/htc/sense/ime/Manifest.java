/*
 * Declares the ACCESS_HTCIME_DATA permission name as a constant for code to reference.
 */
package com.htc.sense.ime;

public final class Manifest {

    public static final class permission
    {
      public static final String ACCESS_HTCIME_DATA = "com.htc.permission.ACCESS_HTCIME_DATA";
    }
}

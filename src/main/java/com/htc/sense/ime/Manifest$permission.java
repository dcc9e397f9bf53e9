package com.htc.sense.ime;

/**
 * Name of the permission guarding access to this IME's data.
 */
public final class Manifest$permission
{
  public static final String ACCESS_HTCIME_DATA = "com.htc.permission.ACCESS_HTCIME_DATA";
}

package com.htc.sense.ime.latinim;

/**
 * Declares no members. The key kinds live in Constants$KdbKeyType.
 */
public class Constants
{
}

/*
 * Declares a public class in this package with no fields or methods.
 */
package com.htc.sense.ime.ezsip;

public class ProximityInfo {
}

/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.htc.sense.ime.util;

class CustomizeUtil$1 {
}

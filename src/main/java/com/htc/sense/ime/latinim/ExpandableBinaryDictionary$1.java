/*
 * Empty class with no members.
 */
package com.htc.sense.ime.latinim;

class ExpandableBinaryDictionary$1 {
}

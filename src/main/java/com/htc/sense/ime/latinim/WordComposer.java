/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.htc.sense.ime.latinim;

public class WordComposer {
}

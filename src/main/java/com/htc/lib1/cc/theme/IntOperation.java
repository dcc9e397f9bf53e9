/*
 * Package-private callback that combines two int values into one int result.
 */
package com.htc.lib1.cc.theme;

/**
 * Internal use
 */
interface IntOperation {
    public abstract int apply(int l, int r);
}

/*
 * Declares an empty public final class with no fields or methods.
 */
package com.htc.lib1.useragree;

public final class UserAgreeStub {
}

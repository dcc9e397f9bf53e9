/*
 * Checked exception with a message and, optionally, the cause it wraps; callers must catch it or
 * declare it.
 */
package com.daltedex.smartinput.engine5;

public class InvalidExpandResultException extends Exception {
    public InvalidExpandResultException(String message) {
        super(message);
    }

    public InvalidExpandResultException(String message, Throwable cause) {
        super(message, cause);
    }
}

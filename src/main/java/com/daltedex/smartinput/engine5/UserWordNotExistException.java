/*
 * Checked exception that carries a message and an optional wrapped cause; callers must catch it or
 * declare it.
 */
package com.daltedex.smartinput.engine5;

public class UserWordNotExistException extends Exception {
    public UserWordNotExistException(String message) {
        super(message);
    }

    public UserWordNotExistException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Checked exception that holds a message and, if given, an underlying cause; callers must catch it
 * or declare it.
 */
package com.daltedex.smartinput.engine5;

public class WordExistException extends Exception {
    public WordExistException(String message) {
        super(message);
    }

    public WordExistException(String message, Throwable cause) {
        super(message, cause);
    }
}

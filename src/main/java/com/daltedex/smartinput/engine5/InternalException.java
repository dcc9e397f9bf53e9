package com.daltedex.smartinput.engine5;

/**
 * Checked exception for a failure inside the native engine, such as a user word it could not add.
 */
public class InternalException extends Exception {
    /**
     * message is kept as the exception's getMessage() text.
     */
    public InternalException(String message) {
        super(message);
    }
}

/*
 * Unchecked exception for use of an object after it has been closed;
 * BytesImageDescriptor.getNativeDescriptor throws it once its descriptor handle is zero.
 */
package com.daltedex.smartinput.engine5;

public class AccessClosedObjectException extends RuntimeException
{

    public AccessClosedObjectException(String detailMessage)
    {
        super(detailMessage);
    }

    public AccessClosedObjectException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

}

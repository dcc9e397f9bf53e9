/*
 * Checked exception that carries a message and, optionally, an underlying cause.
 */
package com.daltedex.smartinput.engine5;

public class AttachException extends Exception
{
	public AttachException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public AttachException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
}

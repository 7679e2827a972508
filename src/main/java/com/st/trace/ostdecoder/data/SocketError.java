/*
 * Wraps an error message and adds ERROR_PREFIX once at construction, so "timeout" becomes "***
 * Error: timeout". The field is final afterwards.
 */
package com.st.trace.ostdecoder.data;

public class SocketError
{
	public final static String ERROR_PREFIX = "*** Error: ";

	//////////////////////////////

	public final String message;

	public SocketError(final String message)
	{
		this.message = ERROR_PREFIX + message;
	}
}

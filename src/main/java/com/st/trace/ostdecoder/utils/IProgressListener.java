package com.st.trace.ostdecoder.utils;

/**
 * This interface provides methods for receiving internal progression notification.
 */
public interface IProgressListener {
	
	/**
	 * This method is called when the progression ends.
	 */
	public void end();
	
}

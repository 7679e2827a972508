package com.st.trace.ostdecoder.connection;

import com.st.trace.ostdecoder.data.SocketData;
import com.st.trace.ostdecoder.data.SocketError;

/** 
 * This interface is a socket reader listener.
 */
public interface ISocketReaderListener 
{
    /**
     * Called before socket connection has been initiated.
     */
    void start();

    /**
     * Raises data from the reader.
     * @param data The data returned by the reader.
     */
    void raiseData(final SocketData data);

    /**
     * Raises the progress of a read operation.
     * @param progress the progression value or -1 if unknown.
     */
    void raiseProgress(final long progress);

    /**
     * Called after the socket connection has ended.
     */
    void end();
 
    /**
     * Called when an error has occurred.
     * @param errorData The error description.
     */
    void error(SocketError errorData);
}

package com.st.trace.ostdecoder.connection;

import java.io.IOException;
import java.net.Socket;

/**
 * This interface reads a socket connection. 
 */
public interface ISocketReader 
{
    /**
     * Reads the specified socket connection.
     * @param socket The socket to read.
     * @throws IOException on I/O error.
     */
    public void readSocket(Socket socket) throws IOException;
}

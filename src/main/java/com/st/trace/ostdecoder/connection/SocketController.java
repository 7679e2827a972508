package com.st.trace.ostdecoder.connection;

import java.io.IOException;

/**
 * This class is the implementation of the socket controller interface.
 */
public class SocketController implements ISocketController 
{
    /** The socket connection. */
    private SocketConnection connection;

    /**
     * {@inheritDoc}
     * @see com.st.trace.ostdecoder.connection.ISocketController#getSocketConnection()
     */
    public SocketConnection getSocketConnection() 
    {
        return connection;
    }

    /**
     * {@inheritDoc}
     * @see com.st.trace.ostdecoder.connection.ISocketController#sendCommand(
     * 		com.st.trace.ostdecoder.connection.SocketCommand)
     */
    public void sendCommand(SocketCommand command) throws IOException 
    {
        // Without a connection the command is silently dropped. A connection that exists but has
        // no client also drops it.
        if(connection != null){
            connection.sendCommand(command);
        }
    }

    /**
     * {@inheritDoc}
     * @see com.st.trace.ostdecoder.connection.ISocketController#setSocketConnection(
     * 		com.st.trace.ostdecoder.connection.SocketConnection)
     */
    public void setSocketConnection(SocketConnection connection) 
    {
        // Unlike AbstractSocketController, this class also implements sendCommand by delegating to
        // the connection.
        this.connection = connection;
    }
}

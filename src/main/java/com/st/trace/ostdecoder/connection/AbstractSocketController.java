package com.st.trace.ostdecoder.connection;

/**
 * This class is the implementation of the socket controller interface.
 */
public abstract class AbstractSocketController implements ISocketController 
{
    /** The socket connection. */
    private SocketConnection connection = null;

    /**
     * {@inheritDoc}
     * @see com.st.trace.ostdecoder.connection.ISocketController#setSocketConnection(
     * 		com.st.trace.ostdecoder.connection.SocketConnection)
     */
    public void setSocketConnection(final SocketConnection connection) 
    {
        // Only stores the connection, and null is accepted. sendCommand is left to subclasses.
        this.connection = connection;
    }

    /**
     * {@inheritDoc}
     * @see com.st.trace.ostdecoder.connection.ISocketController#getSocketConnection()
     */
    public SocketConnection getSocketConnection() 
    {
        return connection;
    }
}

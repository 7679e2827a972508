package com.st.trace.ostdecoder.connection;

import java.io.IOException;

/**
 * This interface defines the socket controller.
 */
public interface ISocketController 
{
    /**
     * Sets the socket connection.
     * @param connection The socket connection.
     */
    public void setSocketConnection(final SocketConnection connection);

    /**
     * Gets the socket connection.
     * @return The socket connection.
     */
    public SocketConnection getSocketConnection();

    /**
     * Sends the socket command.
     * @param command The command to send.
     * @throws IOException on I/O error.
     */
    public void sendCommand(final SocketCommand command) throws IOException;
}

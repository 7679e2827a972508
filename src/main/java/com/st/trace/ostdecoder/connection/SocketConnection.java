package com.st.trace.ostdecoder.connection;

import com.st.trace.ostdecoder.DecoderActivator;
import com.st.trace.ostdecoder.DecoderConstants;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This class define the socket connection with the decoder process.
 */
public class SocketConnection  extends Job
{
    /** Socket reader. */
    private final ISocketReader reader;
    
    /** Communication server socket. */
    private ServerSocket server;
    
    /** Decoder process communication socket. */
    private Socket socket;
    
    /** Socket acceptance timeout in millisecond. */
    private int timeout = DecoderConstants.DEFAULT_SOCKET_ACCEPTANCE_TIMEOUT;

    /**
     * Constructor method.
     * @param reader The reader.
     */
    public SocketConnection(final ISocketReader reader)
    {
        super(DecoderConstants.DEFAULT_SOCKET_JOB_NAME);
        this.reader = reader;
        this.server = null;
        this.socket = null;
        
        // As a system job it is not shown in the progress UI.
        this.setSystem(true);
    }
    
    /**
     * Gets the port used for the socket communication.
     * @return The used port or -1 if the wrapper is not connected.
     */
    public int getPort()
    {
        // Returns -1 before connect, and after disconnect has closed the server.
        if(server != null)
        {
            return server.getLocalPort();
        }
        return -1;
    }

    /**
     * Connects the socket.
     * @throws IOException on I/O error.
     */
    public synchronized void connect() throws IOException
    {
        // Disconnect current socket 
        disconnect();
        
        // Create the server socket
        server = new ServerSocket(0); 
        // The timeout is read here, so setTimeout only takes effect on the next connect. If no
        // client arrives in time, accept fails and run returns CANCEL_STATUS.
        server.setSoTimeout(timeout);
        
        // The accept job is scheduled only after the server exists, since run uses it directly.
        this.schedule();
    }
    
    
    /**
     * Disconnects the socket.
     * @throws IOException on I/O error.
     */
    public synchronized void disconnect() throws IOException
    {
        // Close socket
        if(socket != null){
            socket.close();
            socket = null;
        }

        // Close server
        if(server != null){
            server.close();
            server = null;
        }
    }
    
    
    /**
     * Sends the socket command.
     * @param command The socket command.
     * @throws IOException on I/O error.
     */
    public synchronized void sendCommand(final SocketCommand command) throws IOException
    {
        // Commands sent before the decoder has connected, or after disconnect, are silently
        // dropped.
        if(socket != null){
            command.send(socket);
        }
    }
    
    @Override
    public IStatus run(IProgressMonitor monitor) 
    {
        monitor.beginTask(DecoderConstants.DEFAULT_SOCKET_JOB_NAME, IProgressMonitor.UNKNOWN);
        
        // Accept socket.
        try {
            // Only one client is accepted per connect.
            socket = server.accept();
            
            // Read the socket while it has not been terminated.
            try{
                // Reader errors are logged and swallowed, so the socket is still closed below.
                reader.readSocket(socket);
            }
            catch(Exception e)
            {
                DecoderActivator.getDefault().logCaughtException(e);   
            }
            
            // Disconnect the socket
            disconnect(); 
            
            // Return OK.
            return Status.OK_STATUS;
        } 
        catch (Exception e) 
        {
            DecoderActivator.getDefault().logCaughtException(e);   
            
            // Close the server, so that its port is released when no client came in time
            try{
                disconnect();
            }
            catch(IOException ioe)
            {
                DecoderActivator.getDefault().logCaughtException(ioe);
            }
        }
        
        return Status.CANCEL_STATUS;
    }
    
    /**
     * Cancelling does not unblock accept. Only the timeout or disconnect closing the server ends
     * it.
     */
    @Override
    protected void canceling() 
    {
       
    }

    /**
     * Sets the socket acceptance timout in millisecond.
     * @param timeout The timeout to set in millisecond.
     */
    public void setTimeout(final int timeout) {
        // This only affects sockets created by a later connect call.
        this.timeout = timeout;
    }
}

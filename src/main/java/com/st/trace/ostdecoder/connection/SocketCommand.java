package com.st.trace.ostdecoder.connection;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * This class defines a command used in the socket communication.
 */
public class SocketCommand 
{
    /** Unknown type command. */
    public static final int COMMAND_TYPE_UNKNOWN = 0;
    /** Terminate type command. */
    public static final int COMMAND_TYPE_TERMINATE = 0x99;
    /** Test data type command. */
    public static final int COMMAND_TYPE_TEST_DATA = 0xFE;

    /** Test data. */
    public static final SocketCommand COMMAND_TEST_DATA 
    	= new SocketCommand(COMMAND_TYPE_TEST_DATA, new byte[] {1, 2, 3, 4, 5, (byte) 0xF1, (byte) 0xF2, (byte) 0xF3, (byte) 0xF4, (byte) 0xF5});

    /** Unknown command. */
    public static final SocketCommand COMMAND_UNKNOWN 
    	= new SocketCommand(COMMAND_TYPE_UNKNOWN, null);
    
	/** Terminate command. */
	public static final SocketCommand COMMAND_TERMINATE 
		= new SocketCommand(COMMAND_TYPE_TERMINATE, null);

    /** The command data. */
    public byte[] data;
    /** The command type. */
    public int type;
    
    
    /**
     * Constructor method.
     * @param type The command type.
     * @param data The command data.
     */
    public SocketCommand(final int type, final byte[] data)
    {
        this.data = data;
        this.type = type;
    }
    
    
    /**
     * Sends the command to the socket.
     * @param socket The socket to send the command to.
     * @throws IOException on I/O error.
     */
    public void send(final Socket socket) throws IOException
    {
        // A null socket makes sending a silent no-op.
        if(socket != null)
        {
            int dataLength = 0;
            // Null data is sent as a zero-length command with only the three header bytes.
            if (data != null) {dataLength = data.length;}
            
            // Create the byte array.
            int bufferLength = 1 + 2 + dataLength;
            // The frame is 1 type byte, 2 length bytes and then the data. For example,
            // COMMAND_TEST_DATA has 10 data bytes, giving 13 bytes: FE 0A 00 01 02 03 04 05 F1 F2
            // F3 F4 F5.
            byte[] buffer = new byte[bufferLength];
            
            // Define the buffer and send the socket command.
    
            // Define the type.
            buffer[0] = (byte)(type & 0xFF);
    
            // Define the length (little endian).
            buffer[1] = (byte)((dataLength >> 0) & 0xFF);
            // Only the low 16 bits of the length are sent, so the header holds at most 65535.
            buffer[2] = (byte)((dataLength >> 8) & 0xFF);
    
            // Fill data.
            if(dataLength > 0){
                for(int i = 0; i < dataLength; i++){
                    buffer[3 + i] = data[i];
                }
            }
            
            // Write buffer.
            DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
            // The stream is left open, because closing it would close the socket.
            dos.write(buffer);
        }
    }
}

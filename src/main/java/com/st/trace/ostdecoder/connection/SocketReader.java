package com.st.trace.ostdecoder.connection;

import com.st.trace.ostdecoder.DecoderActivator;
import com.st.trace.ostdecoder.data.STPHeader;
import com.st.trace.ostdecoder.data.SocketData;
import com.st.trace.ostdecoder.data.SocketDataTypes;
import com.st.trace.ostdecoder.data.SocketError;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Socket reader class
 * 
 * This class is responsible for reading the binary stream of data coming from a socket, 
 * building an MTT packet for each packet received and then construct a 
 * SocketData object, either as Component data or as a response to a command.
 */
public class SocketReader
    implements ISocketReader
{
    
    public static final long UNDEF_PREVIOUS_TS = Long.MIN_VALUE;
    
    public static final long UNDEF_MASTER_ID = -1;

    public static final long UNDEF_CHANNEL_ID = -1;
    
    private final ISocketReaderListener listener;
    
    // Map of componentName per decoded type componentId
    private final Map<Long, String> cnameMap;

    // Flag stating whether the reader is stopped or not
    private boolean stop;

    // Previous message timestamp used to calculate elapsed times between messages
    private long previousTs;
    
    // This is the masterId for MTT native data
    private long mttMasterId;

    // This is the channelId for MTT native data
    private long mttChannelId;

    /**
     * @param listener receiver of the decoded data
     */
    public SocketReader(final ISocketReaderListener listener) {
        this.listener = listener;
        this.cnameMap = new LinkedHashMap<>();
        this.stop = false;
        this.previousTs = UNDEF_PREVIOUS_TS;
        this.mttMasterId = UNDEF_MASTER_ID;
        this.mttChannelId = UNDEF_CHANNEL_ID;
    }
    
    @Override
    public void readSocket(final Socket socket) {
        start();
        try {
            BufferedInputStream bis = new BufferedInputStream(socket.getInputStream());
            while (!stop) {
                if (!readData(bis)) {
                    break;
                }
            }
        } catch (Exception e) {
            DecoderActivator.getDefault().logCaughtException(e);
            error(new SocketError("Caught unexpected exception: " + e.getMessage()));
        }
        end();
    }

    public void stop() {
        stop = true;
    }
    
    /**
     * Read the next packet from the stream and process it.
     *
     * @param bis
     * @return false when no more packet can be read
     */
    private boolean readData(BufferedInputStream bis)
        throws Exception
    {
        SocketMTTPacket packet = scanNext(bis);
        if (packet != null) {
            SocketData data = SocketData.parse(packet);
            
            if (previousTs == UNDEF_PREVIOUS_TS) {
                data.elapsed = 0;
            } else {
                data.elapsed = data.timestamp - previousTs;
            }
            previousTs = data.timestamp;
            
            // MTT native message
            if (data.type == SocketDataTypes.TRACE_DATA_TYPE_MTT) {
                if (data.stpHeader == null) {
                    data.stpHeader = new STPHeader();
                    data.stpHeader.master_id = mttMasterId;
                    data.stpHeader.channel_id = mttChannelId;
                }

                data.mttHeader.component_name = cnameMap.get(data.mttHeader.component_id);
                processMTTNativeData(data, packet);
            } else {
                processDecoderData(data);
            }
            return true;
        }
        return false;
    }

    /**
     * Processes decoder data: stop status, progress and STP header meta data are handled here,
     * everything else is passed to the listener.
     */
    private void processDecoderData(SocketData data) {
        switch ((int) data.command) {
            case (int) SocketMTTPacket.MTT_CMD_STOP :
                switch (data.type) {
                    case SocketDataTypes.STOP_DATA_TYPE_DECODING_END :
                        stop();
                        break;

                    default :
                        break;
                }
                break;

            case (int) SocketMTTPacket.MTT_CMD_META :
                switch (data.type) {
                    case SocketDataTypes.META_DATA_TYPE_PROGRESS :
                        listener.raiseProgress(data.progress);
                        break;

                    case SocketDataTypes.META_DATA_TYPE_MTT_DEV_TRACE : // STP header
                    	mttMasterId = data.stpHeader.master_id;
                    	mttChannelId = data.stpHeader.channel_id;
                    	break;

                    default :
                        break;
                }
                break;

            default :
                listener.raiseData(data);
                break;
        }
    }

    /**
     * Processes MTT native data: component names received with GET_CNAME are stored,
     * everything else is passed to the listener.
     */
    private void processMTTNativeData(SocketData data, SocketMTTPacket packet)
    {
        switch ((int) data.command) {
            case (int) SocketMTTPacket.MTT_CMD_GET_CNAME:
                if ((packet.component_id & SocketMTTPacket.MTT_COMPID_DEC_FLAG) == 0 &&
                	packet.payload.length >= 68) {
                	long componentId = (packet.payload[0] & 0xFFL) |
                					   ((packet.payload[1] & 0xFFL) << 8) |
                					   ((packet.payload[2] & 0xFFL) << 16) |
                					   ((packet.payload[3] & 0xFFL) << 24);
                    int ix = 4;
                    while (ix < packet.payload.length && packet.payload[ix] != 0) {
                    	ix ++;
                    }
                	String componentName = new String(packet.payload, 4, ix - 4);
                	cnameMap.put(componentId, componentName);
                } else if ((packet.component_id & SocketMTTPacket.MTT_COMPID_DEC_FLAG) == 0) {
                	IStatus status = new Status(IStatus.WARNING, DecoderActivator.PLUGIN_ID, "Invalid CMD_GET_CNAME command! Size is " + packet.payload.length + ", expected size is 68 or more.");
                    DecoderActivator.getDefault().getLog().log(status);
                } else {
                    listener.raiseData(data);
                }
                break;
                
            default:
                listener.raiseData(data);
                break;
        }
    }

    /**
     * Scan the socket for the next trace packet. Returns null on EOF.
     *
     * @param bis
     */
    private SocketMTTPacket scanNext(BufferedInputStream bis)
        throws IOException
    {
        boolean eos = false;
        byte[] buffer = new byte[SocketMTTPacket.MTT_PTCL_PREAMBLE_LEN];

        while (!eos) {
            if (!read(bis, buffer, 0, 4)) {
                // no more data to read
                eos = true;
                continue;
            }
            
            long sync = (((((long)buffer[3]) & 0xFF) << 4) | ((((long)buffer[2]) & 0xF0) >> 4));
            if (sync != 0xEAE) {
                continue;
            }
    
            if (!read(bis, buffer, 4, buffer.length - 4)) {
                // no more data to read
                eos = true;
                continue;
            }

            SocketMTTPacket packet = new SocketMTTPacket();
            packet.parseHeader(buffer);

            int extraHeaderSize = packet.getExtraHeaderSize();
            if (extraHeaderSize > 0) {
                byte[] extraHeaderBuffer = new byte[extraHeaderSize];
                if (read(bis, extraHeaderBuffer)) {
                    packet.parseExtraHeader(extraHeaderBuffer);
                } else {
                    // no more data to read
                    eos = true;
                    DecoderActivator.getDefault().logMessage(IStatus.WARNING, "No more data to read MTT packet extra header bytes (extra header size=" + String.format("%d (0x%08x)", extraHeaderSize, extraHeaderSize) + ")\n" + packet.toString());
                }
            }

            if (!eos) {
                int payloadSize = (int) packet.getSize();
                if (payloadSize > 0) {
                    byte[] payloadBuffer = readPayload(bis, payloadSize);
                    if (payloadBuffer != null) {
                        packet.payload = payloadBuffer;
                    } else {
                        // no more data to read
                        eos = true;
                        DecoderActivator.getDefault().logMessage(IStatus.WARNING, "No more data to read MTT packet payload (payload size=" + String.format("%d (0x%08x)", payloadSize, payloadSize) + ")\n" + packet.toString());
                    }
                }
            }
            
            if (!eos && (packet.param & SocketMTTPacket.MTT_PARAM_MLOC) != 0) {
                int hintSize = 12;
                byte[] hintBuffer = new byte[hintSize];
                if (read(bis, hintBuffer)) {
                    packet.hint = hintBuffer;
                } else {
                    // no more data to read
                    eos = true;
                    DecoderActivator.getDefault().logMessage(IStatus.WARNING, "No more data to read MTT packet hint (hint size=" + String.format("%d (0x%08x)", hintSize, hintSize) + ")\n" + packet.toString());
                }
            }
            
            if (!eos) {
                return packet;
            }
        }

        return null;
    }
    
    /**
     * Read a payload of the given size from the stream, growing the buffer as data arrives.
     *
     * @param bis
     * @param size
     * @return the payload bytes, or null when the end of the stream is reached before size bytes are read
     */
    private byte[] readPayload(BufferedInputStream bis, int size)
        throws IOException
    {
        int chunkSize = Math.min(size, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = size;
        while (remaining > 0) {
            int nbRead = bis.read(chunk, 0, Math.min(chunk.length, remaining));
            if (nbRead == -1) {
                return null;
            }
            out.write(chunk, 0, nbRead);
            remaining -= nbRead;
        }
        return out.toByteArray();
    }

    /**
     * Fill the whole buffer from the stream.
     *
     * @param bis
     * @param buffer
     * @return false when the end of the stream is reached before the buffer is full
     */
    private boolean read(BufferedInputStream bis, byte[] buffer)
        throws IOException
    {
        return read(bis, buffer, 0, buffer.length);
    }

    /**
     * Read the contents of the buffer with the given offset and length.
     *
     * @param bis
     * @param buffer
     * @param off
     * @param len
     * @return false when the end of the stream is reached before len bytes are read
     */
    private boolean read(BufferedInputStream bis, byte[] buffer, int off, int len)
        throws IOException
    {
        int i = off;
        int n = off + len;

        int nbRead = 0;
        while ((nbRead != -1) && (i != n)) {
            i += nbRead;
            nbRead = bis.read(buffer, i, n - i);
        }
        
        return i == n;
    }

    public void start() {
    	previousTs = UNDEF_PREVIOUS_TS;
    	listener.start();
    }

    /**
     * Signal the end of the data stream to the app
     */
    public void end() {
    	listener.end();
    }
    
    public void error(SocketError error) {
        listener.error(error);
    }
}

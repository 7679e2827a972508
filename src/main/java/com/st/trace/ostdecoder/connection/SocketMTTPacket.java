/*
 * Describes one MTT trace packet: named codes for targets, components, commands, parameter flags
 * and data types, plus a mutable packet whose public fields are filled from raw bytes. The socket
 * reader in this document reads a 20-byte preamble and passes it to parseHeader. It then uses
 * getExtraHeaderSize to read the optional words and parseExtraHeader to decode them, and getSize
 * to read the payload. These calls must run in that order because each later one depends on param,
 * command, component_id and type_info as set by parseHeader. The remaining getters derive sizes,
 * types, ids and a timestamp from those fields.
 */
package com.st.trace.ostdecoder.connection;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Socket packet class
 *
 * This class describe an MTT packet.
 */
public class SocketMTTPacket
{

    /**
     * Size of the fixed header that parseHeader decodes, bytes 0 to 19; the reader allocates
     * exactly this many bytes for it.
     */
    public static final int MTT_PTCL_PREAMBLE_LEN =  20; // preamble length

    /**
     * The L suffix keeps the value positive: as an int literal 0x80000000 is negative and would
     * widen to 0xFFFFFFFF80000000, and every component id below is built by OR-ing with this
     * value.
     */
    public static final long MTT_COMPID_ST       =  0x80000000L; // ST component ID flag
    /**
     * Tested in component_id by getSize, getScalarType and getTypeParam to tell undecoded raw
     * bytes from typed data when the command is RAW.
     */
    public static final long MTT_COMPID_DEC_FLAG =  0x40000000; // DEC flag in Component ID
    
    // MTT target id
    public static final long MTT_TARGET_LIN0 =   0x00;
    public static final long MTT_TARGET_LIN1 =   0x01;
    public static final long MTT_TARGET_ST40 =   0x40;
    public static final long MTT_TARGET_ST231 =  0x48;
    public static final long MTT_TARGET_XP70 =   0x80;
    public static final long MTT_TARGET_CTL =  0xff;

    // MTT target name
    public static final String MTT_TARGETNAME_LIN0 =  "ARM0";
    public static final String MTT_TARGETNAME_LIN1 =  "ARM1";
    public static final String MTT_TARGETNAME_ST40 =  "ST40";
    public static final String MTT_TARGETNAME_ST231 = "ST231";
    public static final String MTT_TARGETNAME_XP70 =  "XP70";
    public static final String MTT_TARGETNAME_CTL =   "CTL";

    // Map containing all targets: MTT target name -> MTT target id
    public static final Map<String, Long> MTT_TARGETIDS;
    
    static {
        // LinkedHashMap keeps insertion order, so iterating over this map yields the targets in
        // the order listed.
        MTT_TARGETIDS = new LinkedHashMap<String, Long>();
        MTT_TARGETIDS.put(MTT_TARGETNAME_LIN0, MTT_TARGET_LIN0);
        MTT_TARGETIDS.put(MTT_TARGETNAME_LIN1, MTT_TARGET_LIN1);
        MTT_TARGETIDS.put(MTT_TARGETNAME_ST40, MTT_TARGET_ST40);
        MTT_TARGETIDS.put(MTT_TARGETNAME_ST231, MTT_TARGET_ST231);
        MTT_TARGETIDS.put(MTT_TARGETNAME_XP70, MTT_TARGET_XP70);
        MTT_TARGETIDS.put(MTT_TARGETNAME_CTL, MTT_TARGET_CTL);
    }

    // MTT component id
    public static final long MTT_COMPID_OS21 =  MTT_COMPID_ST | 0x00010000; // os21-ex
    /**
     * Each id combines the ST flag with a pattern in bits 16 to 23, e.g. OS21 is 0x80010000, which
     * is the form getMasterComponentId returns.
     */
    public static final long MTT_COMPID_XP70 =  MTT_COMPID_ST | 0x00020000; // xp70-ex
    public static final long MTT_COMPID_DEC =   MTT_COMPID_ST | 0x00030000; // dec-ex
    public static final long MTT_COMPID_LIN =   MTT_COMPID_ST | 0x00040000; // kpt-ex
    public static final long MTT_COMPID_STAPI = MTT_COMPID_ST | 0x00080000; // stapi-ex
    public static final long MTT_COMPID_STKPI = MTT_COMPID_ST | 0x00100000; // stkpi-ex

    // MTT component id name
    public static final String MTT_COMPNAME_OS21 =  "OS21"; // os21-ex
    public static final String MTT_COMPNAME_XP70 =  "XP70"; // xp70-ex
    public static final String MTT_COMPNAME_DEC =   "DEC"; // dec-ex
    public static final String MTT_COMPNAME_LIN =   "KPT"; // kpt-ex
    public static final String MTT_COMPNAME_STAPI = "STAPI"; // stapi-ex
    public static final String MTT_COMPNAME_STKPI = "STKPI"; // stkpi-ex

    // Map containing all component ids: MTT component id name -> MTT component id
    public static final Map<String, Long> MTT_COMPIDS;
    
    static {
        MTT_COMPIDS = new LinkedHashMap<String, Long>();
        MTT_COMPIDS.put(MTT_COMPNAME_OS21, MTT_COMPID_OS21);
        MTT_COMPIDS.put(MTT_COMPNAME_XP70, MTT_COMPID_XP70);
        MTT_COMPIDS.put(MTT_COMPNAME_DEC, MTT_COMPID_DEC);
        MTT_COMPIDS.put(MTT_COMPNAME_LIN, MTT_COMPID_LIN);
        MTT_COMPIDS.put(MTT_COMPNAME_STAPI, MTT_COMPID_STAPI);
        MTT_COMPIDS.put(MTT_COMPNAME_STKPI, MTT_COMPID_STKPI);
    }
        
    // MTT command id
    public static final long MTT_CMD_TRACE = 0x00000000;
    public static final long MTT_CMD_META =  0x40000000;
    /**
     * Needs the L suffix for the same sign reason as MTT_COMPID_ST; command is compared to it with
     * ==, and parseHeader yields 0x80000000 when byte 7 is 0x80 and byte 6 is 0.
     */
    public static final long MTT_CMD_RAW =   0x80000000L;
    public static final long MTT_CMD_START = 0x01000000;
    public static final long MTT_CMD_STOP =  0x02000000;
    public static final long MTT_CMD_CONF =  0x03000000;
    public static final long MTT_CMD_VERSION = 0x04000000;
    public static final long MTT_CMD_GET_CNAME = 0x05000000;
    public static final long MTT_CMD_GET_CFILT = 0x06000000;

    // MTT command id name
    public static final String MTT_CMDNAME_TRACE = "TRACE";
    public static final String MTT_CMDNAME_META =  "META";
    public static final String MTT_CMDNAME_RAW =   "RAW";
    public static final String MTT_CMDNAME_START = "START";
    public static final String MTT_CMDNAME_STOP =  "STOP";
    public static final String MTT_CMDNAME_CONF =  "CONF";
    public static final String MTT_CMDNAME_VERSION = "VERSION";
    public static final String MTT_CMDNAME_GET_CNAME = "GET_CNAME";
    public static final String MTT_CMDNAME_GET_CFILT = "GET_CFILT";

    
    // Map containing all command ids: MTT command id name -> MTT command id
    public static final Map<String, Long> MTT_CMDIDS;
    
    static {
        MTT_CMDIDS = new LinkedHashMap<String, Long>();
        MTT_CMDIDS.put(MTT_CMDNAME_TRACE, MTT_CMD_TRACE);
        MTT_CMDIDS.put(MTT_CMDNAME_META, MTT_CMD_META);
        MTT_CMDIDS.put(MTT_CMDNAME_RAW, MTT_CMD_RAW);
        MTT_CMDIDS.put(MTT_CMDNAME_START, MTT_CMD_START);
        MTT_CMDIDS.put(MTT_CMDNAME_STOP, MTT_CMD_STOP);
        MTT_CMDIDS.put(MTT_CMDNAME_CONF, MTT_CMD_CONF);
        MTT_CMDIDS.put(MTT_CMDNAME_VERSION, MTT_CMD_VERSION);
        MTT_CMDIDS.put(MTT_CMDNAME_GET_CNAME, MTT_CMD_GET_CNAME);
        MTT_CMDIDS.put(MTT_CMDNAME_GET_CFILT, MTT_CMD_GET_CFILT);
    }

    
    // MTT parameter flag
    public static final long MTT_PARAM_CTX   =  0x00000001;  // Context ID bit
    /**
     * TS64 or TSTV each add 8 timestamp bytes to the extra header; getTimestamp gives TS64
     * priority when both are set.
     */
    public static final long MTT_PARAM_TS64  =  0x00000002;  // Timestamp 64-bit bit
    public static final long MTT_PARAM_LEVEL =  0x00000004;  // Level bit
    /**
     * When set, the reader reads 12 hint bytes after the payload.
     */
    public static final long MTT_PARAM_MLOC  =  0x00000008;  // MLOC support bit
    public static final long MTT_PARAM_OST   =  0x00000010;  // OST user bits enabled bit
    public static final long MTT_PARAM_TSTV  =  0x00000020;  // Timestamp followed by a 32-bit value
 
    // MTT type
    public static final long MTT_TYPE_UINT8  =  0x01000000; // Data type uint8
    public static final long MTT_TYPE_INT8   =  0x02000000; // Data type int8
    public static final long MTT_TYPE_UINT16 =  0x03000000; // Data type uint16
    public static final long MTT_TYPE_INT16  =  0x04000000; // Data type int16
    public static final long MTT_TYPE_UINT32 =  0x05000000; // Data type uint32
    public static final long MTT_TYPE_INT32  =  0x06000000; // Data type int32
    public static final long MTT_TYPE_UINT64 =  0x07000000; // Data type uint64
    public static final long MTT_TYPE_INT64  =  0x08000000; // Data type int64
    public static final long MTT_TYPE_FLOAT  =  0x09000000; // Data type float (sizeof(float) = 4)
    public static final long MTT_TYPE_DOUBLE =  0x0A000000; // Data type double (sizeof(double) = 8)
    public static final long MTT_TYPE_BOOL   =  0x0B000000; // Data type boolean (unsigned char)

    /**
     * Type parameters occupy bits 16 to 23 of type_info, the byte getTypeParam extracts; VECTOR
     * with SHOWHEX is the pair returned for undecoded raw data.
     */
    public static final long MTT_TYPEP_SCALAR  = 0x00000000; // Scalar type
    public static final long MTT_TYPEP_VECTOR  = 0x00010000; // Vector type
    public static final long MTT_TYPEP_STRING  = 0x00020000; // String type
    public static final long MTT_TYPEP_SHOWHEX = 0x00040000; // Show integers in hexadecimal

    /**
     * Shared zero-length default so payload and hint are non-null until the reader assigns real
     * bytes; being empty it cannot be altered through either field.
     */
    public static final byte[] EMPTY_PAYLOAD = new byte[0];
    
    /**
     * sync through type_info are set by parseHeader and context through level by parseExtraHeader;
     * each holds an unsigned value of at most 32 bits in a long.
     */
    public long sync = 0;         // synchro value
    public long ver = 0;           // packet version
    public long target = 0;     // Packet source
    public long command = 0;        // Command ID
    public long param = 0;          // parameters
    public long component_id = 0;     // Component ID
    public long trace_id = 0;       // Trace ID
    public long type_info = 0;      // Type, type parameter and size
    public long context = 0;        // Context ( only valid in context mode )
    public long ts_hi = 0;          // high part of the timestamp, 0 when no timestamp is present
    public long ts_lo = 0;          // low part of the timestamp
    public long level = 0;          // level ( only valid in LEVEL_MODE )
    public byte[] payload = EMPTY_PAYLOAD; // payload
    public byte[] hint = EMPTY_PAYLOAD;    // hint bytes (read in MLOC mode)
    
    /**
     * Decodes the 20-byte preamble, so buffer must hold at least 20 bytes. Multi-byte fields are
     * little-endian, and every byte is masked with 0xFF so negative Java bytes do not sign-extend.
     */
    public void parseHeader(final byte[] buffer)
    {
        // sync is 12 bits: byte 3 followed by the high nibble of byte 2; the low nibble of byte 2
        // is not read. The reader skips 4-byte words until its own copy of this value matches.
        sync =         (((((long)buffer[3]) & 0xFF) << 4) | (((((long)buffer[2]) & 0xFF) & 0xF0) >> 4));
        ver =          (((long)buffer[1]) & 0xFF);
        target =       (((long)buffer[0]) & 0xFF);
        // The command code sits in the top 16 bits so it compares directly with the MTT_CMD
        // constants; byte 6 = 0x00 and byte 7 = 0x01 give 0x01000000, MTT_CMD_START.
        command =      (((((long)buffer[7]) & 0xFF) << 8) | (((long)buffer[6]) & 0xFF)) << 16;
        param =        (((((long)buffer[5]) & 0xFF) << 8) | (((long)buffer[4]) & 0xFF));
        // Bytes 8 to 11, least significant first: 03 02 01 80 gives 0x80010203.
        component_id = (((long)buffer[8])  & 0xFF) | ((((long)buffer[9]) & 0xFF) << 8) | ((((long)buffer[10]) & 0xFF) << 16) | ((((long)buffer[11]) & 0xFF) << 24);
        trace_id =     (((long)buffer[12]) & 0xFF) | ((((long)buffer[13]) & 0xFF) << 8) | ((((long)buffer[14]) & 0xFF) << 16) | ((((long)buffer[15]) & 0xFF) << 24);
        type_info =    (((long)buffer[16]) & 0xFF) | ((((long)buffer[17]) & 0xFF) << 8) | ((((long)buffer[18]) & 0xFF) << 16) | ((((long)buffer[19]) & 0xFF) << 24);
    }

    /**
     * Must follow parseHeader, since param decides which words exist; buffer must be at least
     * getExtraHeaderSize bytes. Words are read in the fixed order context, timestamp, level, each
     * little-endian, and absent ones are reset to 0.
     */
    public void parseExtraHeader(final byte[] buffer)
    {
        // With param 0x05 (CTX and LEVEL) idx walks 0-3 for context and 4-7 for level; with 0x07
        // the timestamp takes 4-11 and level moves to 12-15.
        int idx = 0;
        if ((param & MTT_PARAM_CTX) != 0) {
            context = (((long)buffer[idx++]) & 0xFF);
            context |= ((((long)buffer[idx++]) & 0xFF) << 8);
            context |= ((((long)buffer[idx++]) & 0xFF) << 16);
            context |= ((((long)buffer[idx++]) & 0xFF) << 24);
        } else {
            context = 0;
        }
        if ((param & (MTT_PARAM_TS64 | MTT_PARAM_TSTV)) != 0) {
            // The high word comes first in the stream, then the low word.
            ts_hi = (((long)buffer[idx++]) & 0xFF);
            ts_hi |= ((((long)buffer[idx++]) & 0xFF) << 8);
            ts_hi |= ((((long)buffer[idx++]) & 0xFF) << 16);
            ts_hi |= ((((long)buffer[idx++]) & 0xFF) << 24);
            
            ts_lo = (((long)buffer[idx++]) & 0xFF);
            ts_lo |= ((((long)buffer[idx++]) & 0xFF) << 8);
            ts_lo |= ((((long)buffer[idx++]) & 0xFF) << 16);
            ts_lo |= ((((long)buffer[idx++]) & 0xFF) << 24);
        } else {
            ts_hi = 0;
            ts_lo = 0;
        }
        if ((param & MTT_PARAM_LEVEL) != 0) {
            level = (((long)buffer[idx++]) & 0xFF);
            level |= ((((long)buffer[idx++]) & 0xFF) << 8);
            level |= ((((long)buffer[idx++]) & 0xFF) << 16);
            level |= ((((long)buffer[idx++]) & 0xFF) << 24);
        } else {
            level = 0;
        }
    }
    
    /**
     * Prints every field as at least eight hex digits; the reader appends this to the warnings it
     * logs when a packet is cut short.
     */
    @Override
    public String toString() {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(" | MTT:sync=").append(String.format("0x%08x", sync));
        sBuilder.append(" | MTT:ver=").append(String.format("0x%08x", ver));
        sBuilder.append(" | MTT:target=").append(String.format("0x%08x", target));
        sBuilder.append(" | MTT:command=").append(String.format("0x%08x", command));
        sBuilder.append(" | MTT:param=").append(String.format("0x%08x", param));
        sBuilder.append(" | MTT:component_id=").append(String.format("0x%08x", component_id));
        sBuilder.append(" | MTT:trace_id=").append(String.format("0x%08x", trace_id));
        sBuilder.append(" | MTT:type_info=").append(String.format("0x%08x", type_info));
        sBuilder.append(" | MTT:context=").append(String.format("0x%08x", context));
        sBuilder.append(" | MTT:ts_hi=").append(String.format("0x%08x", ts_hi));
        sBuilder.append(" | MTT:ts_lo=").append(String.format("0x%08x", ts_lo));
        sBuilder.append(" | MTT:level=").append(String.format("0x%08x", level));
        
        return sBuilder.toString();
    }
    
    /**
     * Must match what parseExtraHeader consumes: 4 for context, 8 for either timestamp flag, 4 for
     * level, so 0 to 16 bytes.
     */
    public int getExtraHeaderSize() {
        int extraHeaderSize = 0;
        if ((param & MTT_PARAM_CTX) != 0) {
            extraHeaderSize += 4;
        }
        if ((param & (MTT_PARAM_TS64 | MTT_PARAM_TSTV)) != 0) {
            extraHeaderSize += 8;
        }
        if ((param & MTT_PARAM_LEVEL) != 0) {
            extraHeaderSize += 4;
        }
        return extraHeaderSize;
    }
    
    /**
     * e.g. param with CTX and TS64 gives 20 + 12 = 32 bytes.
     */
    public int getHeaderSize() {
        return MTT_PTCL_PREAMBLE_LEN + getExtraHeaderSize();
    }
    
    /**
     * Payload byte count. Undecoded RAW data (DEC flag clear) uses all 32 bits of type_info, e.g.
     * 0x00012345 gives 74565 bytes; anything else uses only the low 16 bits, so 0x05000010 gives
     * 16.
     */
    public long getSize() {
        if ((command == MTT_CMD_RAW) && ((component_id & MTT_COMPID_DEC_FLAG) == 0)) {
            return type_info;
        } else {
            return (type_info & 0xFFFF);
        }
    }

    /**
     * For undecoded RAW data every byte is treated as uint8; otherwise the top byte of type_info
     * is returned, e.g. 0x05000010 gives MTT_TYPE_UINT32.
     */
    public long getScalarType() {
        if ((command == MTT_CMD_RAW) && ((component_id & MTT_COMPID_DEC_FLAG) == 0)) {
            return MTT_TYPE_UINT8;
        } else {
            return (type_info & 0xFF000000L);
        }
    }

    /**
     * Raw data is presented as a hexadecimal vector; otherwise bits 16 to 23 of type_info are
     * returned.
     */
    public long getTypeParam() {
        if ((command == MTT_CMD_RAW) && ((component_id & MTT_COMPID_DEC_FLAG) == 0)) {
            return (MTT_TYPEP_VECTOR | MTT_TYPEP_SHOWHEX);
        } else {
            return (type_info & 0x00FF0000);
        }
    }
    
    /**
     * component_id 0x80010203 splits into master 0x80010000, decoded type 0x02 via getDecodedType
     * and channel 0x03 via getChannel.
     */
    public long getMasterComponentId() {
        return (component_id & 0xFFFF0000L); 
    }
    
    public long getDecodedType() {
        return (component_id & 0x0000FF00) >> 8; 
    }

    public long getChannel() {
        return (component_id & 0x000000FF); 
    }

    /**
     * target already holds a single byte from parseHeader, so the mask leaves it unchanged.
     */
    public long getMaster() {
        return (target & 0x000000FF);
    }
    
    /**
     * Returns trace_id unchanged; no separate field holds this value.
     */
    public long getTotalRead() {
        return trace_id;
    }

    /**
     * TS64 joins the two words into one 64-bit value; otherwise TSTV scales ts_hi by 1,000,000,000
     * and ts_lo by 1,000, so ts_hi=2 and ts_lo=500 give 2,000,500,000; with neither flag the
     * result is 0.
     */
    public long getTimestamp() {
        if ((param & MTT_PARAM_TS64) != 0) {
            return (ts_hi << 32) | ts_lo;
        } else if ((param & MTT_PARAM_TSTV) != 0) {
            return ((ts_hi * 1000000000) + (ts_lo * 1000));
        }
        return 0;
    }

}

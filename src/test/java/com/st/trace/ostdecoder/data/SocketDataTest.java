/*
 * Builds SocketMTTPacket objects by hand and checks what SocketData.parse makes of them. The
 * checks cover the record type, the timestamp worked out from the packet's two timestamp words,
 * the STP, OST or MTT header fields, the payload shown as text or as hex bytes, and the toString
 * layout. The last test checks that addDictionaryInfo walks a map of dictionaries down through
 * component, group and instance by the trace's OST ids.
 */
package com.st.trace.ostdecoder.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.trace.ost.dictionary.model.DicoComponent;
import com.st.trace.ost.dictionary.model.DicoGroup;
import com.st.trace.ost.dictionary.model.DicoInstance;
import com.st.trace.ost.dictionary.model.DicoTraceDictionary;
import com.st.trace.ostdecoder.connection.SocketMTTPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Decoded records built from DEC and native MTT packets, and their dictionary information.
 */
public class SocketDataTest
{
    /**
     * Sets only the fields the tests need; the others keep what the constructor gives them.
     */
    private static SocketMTTPacket packet(long target, long command, long componentId, long typeInfo, byte[] payload)
    {
        SocketMTTPacket packet = new SocketMTTPacket();
        packet.target = target;
        packet.command = command;
        packet.component_id = componentId;
        packet.type_info = typeInfo;
        packet.payload = payload;
        return packet;
    }

    /** A DEC user data trace of master 7, channel 3, with an OST header and the text "hello". */
    private static SocketData ostTrace(long compId, long grpId, long trcId)
    {
        // The 49 bytes are five words that start with the component, group and trace ids, then six
        // words holding 1 to 6, then the 5 bytes of "hello". The type info carries the same
        // length, 49. The assertions expect core id 0xABC, the top 12 bits of the fifth word, and
        // param_4 equal to 6, the last of the six words.
        ByteBuffer payload = ByteBuffer.allocate(49).order(ByteOrder.LITTLE_ENDIAN);
        payload.putInt((int) compId).putInt((int) grpId).putInt((int) trcId).putInt(9).putInt(0xABC12345);
        payload.putInt(1).putInt(2).putInt(3).putInt(4).putInt(5).putInt(6).put("hello".getBytes());
        SocketMTTPacket packet = packet(7, 0, 0x80030B03L, 0x01010000L | 49, payload.array());
        packet.param = SocketMTTPacket.MTT_PARAM_TS64;
        packet.ts_hi = 2;
        packet.ts_lo = 5;
        return SocketData.parse(packet);
    }

    @Test
    public void decTracesGiveTheirTypeHeadersTimestampAndPayload()
    {
        SocketData data = ostTrace(0x10, 0x20, 0x30);
        assertEquals(SocketDataTypes.TRACE_DATA_TYPE_NOST_USER_DATA, data.type);
        // With the 64-bit timestamp flag the two words form one value, ts_hi above ts_lo: 2 × 2^32
        // + 5.
        assertEquals((2L << 32) | 5, data.timestamp);
        assertEquals(7, data.stpHeader.master_id);
        assertEquals(3, data.stpHeader.channel_id);
        assertEquals(0x30, data.ostHeader.trc_id);
        assertEquals(0xABC, data.ostHeader.btr_core_id);
        assertEquals(6, data.ostHeader.btr_param_4);
        assertEquals("hello", data.payload);
        assertNull(data.mttHeader);
        // comp_id=16 is the 0x10 passed in, printed in decimal.
        assertTrue(data.toString().startsWith(" | STP:master_id=7 | STP:channel_id=3 | OST:comp_id=16 | "));
        assertTrue(data.toString().endsWith(" | BTR:param_4=0x00000006 | Payload=hello"));

        // The two packets differ only in type info. 0x0102 in the upper half gives the bytes as
        // text, 0x0101 gives a hex list, and the lower half is the payload length, 4 and 2.
        assertEquals("text", SocketData.parse(packet(0, 0, 0x80030600L, 0x01020004L, "text".getBytes())).payload);
        assertEquals("[ 0x01 0xff ]", SocketData.parse(packet(0, 0, 0x80030600L, 0x01010002L, new byte[] {1, -1})).payload);

        SocketData progress = SocketData.parse(packet(0, 0x40000000L, 0x80030100L, 0x05000004L, new byte[] {0x10, 0x27, 0, 0}));
        assertEquals(SocketDataTypes.META_DATA_TYPE_PROGRESS, progress.type);
        // The four payload bytes, low byte first, read 0x2710, which is 10000.
        assertEquals(10000, progress.progress);
    }

    @Test
    public void nativeTracesGiveTheirMttHeaderTimestampAndHint()
    {
        // The upper bits of the component id are dropped: the header keeps 0x1234, shown as 4660
        // and named USER[0x00001234].
        SocketMTTPacket packet = packet(0x48, SocketMTTPacket.MTT_CMD_RAW, 0x40001234L, 3, new byte[] {0x0a, 0x0b, 0x0c});
        packet.param = SocketMTTPacket.MTT_PARAM_TSTV | SocketMTTPacket.MTT_PARAM_MLOC;
        packet.ts_hi = 3;
        packet.ts_lo = 7;
        packet.hint = "main.c:12\0\0\0".getBytes();
        SocketData data = SocketData.parse(packet);

        assertEquals(SocketDataTypes.TRACE_DATA_TYPE_MTT, data.type);
        // With this timestamp flag the expected value is 3 × 10^9 + 7 × 10^3 = 3000007000, not the
        // two words joined as in the 64-bit case.
        assertEquals(3000007000L, data.timestamp);
        assertEquals("[ 0x0a 0x0b 0x0c ]", data.payload);
        assertEquals(0x1234, data.mttHeader.component_id);
        // The trailing zero bytes of the hint are cut off.
        assertEquals("main.c:12", data.mttHeader.hint);
        assertEquals("RAW", data.mttHeader.getCommandName());
        assertEquals("ST231", data.mttHeader.getTargetName());
        // The target 0x48 prints as 72, and the command prints as 2147483648, which is 0x80000000.
        assertEquals(" | MTT:target=72 | MTT:command=2147483648 | MTT:component_id=4660 | MTT:component_name=\"USER[0x00001234]\""
            + " | MTT:trace_id=0 | MTT:context=0 | MTT:level=0 | Payload=[ 0x0a 0x0b 0x0c ]", data.toString());

        // Codes with no known name print in the CMD[...] and TGT[...] forms with eight hex digits,
        // and a packet given no hint gets an empty hint.
        SocketData ascii = SocketData.parse(packet(0x10, 0x07000000L, 0x80100001L, 0x01020002L, "ok".getBytes()));
        assertEquals("ok", ascii.payload);
        assertEquals("STKPI", ascii.mttHeader.getComponentName());
        assertEquals("CMD[0x07000000]", ascii.mttHeader.getCommandName());
        assertEquals("TGT[0x00000010]", ascii.mttHeader.getTargetName());
        assertEquals("", ascii.mttHeader.hint);
    }

    @Test
    public void dictionaryInformationIsAttachedByOstIds()
    {
        DicoTraceDictionary dictionary = new DicoTraceDictionary();
        DicoComponent component = new DicoComponent();
        DicoGroup group = new DicoGroup();
        DicoInstance instance = new DicoInstance();
        dictionary.getComponents().put(0x10L, component);
        component.getGroups().put(0x20L, group);
        group.getInstances().put(0x30L, instance);
        Map<Long, DicoTraceDictionary> dictionaries = new HashMap<Long, DicoTraceDictionary>();
        // The outer map uses the same component id, 0x10, as the dictionary's own component map.
        dictionaries.put(0x10L, dictionary);

        SocketData data = ostTrace(0x10, 0x20, 0x30);
        data.addDictionaryInfo(dictionaries);
        assertSame(dictionary, data.dictionary);
        assertSame(component, data.component);
        assertSame(group, data.group);
        assertSame(instance, data.instance);

        // The lookup stops at the first id it does not find: the component is still set, while
        // group and instance stay null.
        SocketData unknownGroup = ostTrace(0x10, 0x21, 0x30);
        unknownGroup.addDictionaryInfo(dictionaries);
        assertSame(component, unknownGroup.component);
        assertNull(unknownGroup.group);
        assertNull(unknownGroup.instance);
    }
}

/*
 * Turns one SocketMTTPacket into a displayable trace record. parse picks a parser by the packet's
 * master component id. A DEC-routed packet takes its type from the packet's decoded type and may
 * get STP and OST headers, a text or hex payload, or a progress value. Any other packet gets an
 * MTTHeader and the MTT type. addDictionaryInfo can then look up the component, group and instance
 * from the OST ids, and toString joins the non-null headers with the payload.
 */
package com.st.trace.ostdecoder.data;

import com.st.trace.ost.dictionary.model.DicoComponent;
import com.st.trace.ost.dictionary.model.DicoGroup;
import com.st.trace.ost.dictionary.model.DicoInstance;
import com.st.trace.ost.dictionary.model.DicoTraceDictionary;
import com.st.trace.ostdecoder.DecoderActivator;
import com.st.trace.ostdecoder.connection.SocketMTTPacket;

import java.util.Map;

public class SocketData
{
	/**
	 * Starts at -1; no method here changes it.
	 */
	public int line;
	/**
	 * For TRACE commands this holds a TRACE_DATA_TYPE_* code, and for META commands a
	 * META_DATA_TYPE_* code. The same number therefore means different things depending on
	 * command: 1 is DECODE_WARNING or PROGRESS.
	 */
	public int type;

	/**
	 * Set only for native packets and for DEC TRACE commands; META packets leave it at 0.
	 */
	public long timestamp; // meta data info
	/**
	 * Left at 0 by every method here.
	 */
	public long elapsed; // meta data info
	/**
	 * Starts at -1 until a parser copies the packet's command. In DEC packets it decides how type
	 * is read.
	 */
	public long command;

	// STP Header
	public STPHeader stpHeader;

	// OST Header
	public OSTHeader ostHeader;

	// MTT Header
	public MTTHeader mttHeader;

	// Payload
	public String payload;

	// Dictionary
	public DicoTraceDictionary dictionary;
	/**
	 * Only addDictionaryInfo fills these fields. Each stays null when the lookup before it failed.
	 */
	public DicoComponent component;
	public DicoGroup group;
	public DicoInstance instance;

	// META_DATA_TYPE_PROGRESS data
	public long progress;

	//////////////////////////////////

	//
	// Factory for packets from the trace decoder
	//
	public static SocketData parse(SocketMTTPacket entry)
	{
		SocketData data;
		// Only packets from the DEC master carry a decoded type and STP or OST data; every other
		// packet goes through the native MTT path.
		if (entry.getMasterComponentId() == SocketMTTPacket.MTT_COMPID_DEC)
		{
			// Packet from DEC master
			data = parseMTTDecPacket(entry);
		}
		else
		{
			// Packet from native MTT
			data = parseMTTNativePacket(entry);
		}
		return data;
	}

	//
	// Parse MTT native trace packet
	//
	private static SocketData parseMTTNativePacket(final SocketMTTPacket entry)
	{
		int index = 0;
		final SocketData data = new SocketData();
		data.command = entry.command;
		// The type is fixed to MTT whatever the command is.
		data.type = SocketDataTypes.TRACE_DATA_TYPE_MTT;

		data.mttHeader = new MTTHeader();

		/////////////////////////////////////////////////////////////////////////
		// Header
		data.mttHeader.target = entry.target;
		data.mttHeader.command = entry.command;
		data.mttHeader.component_id = entry.component_id;
		// Clearing the flag bit leaves the rest of the id, so getComponentIdMaster and
		// getComponentName see the id without it.
		if (SocketMTTPacket.MTT_COMPID_DEC_FLAG == (data.mttHeader.component_id & SocketMTTPacket.MTT_COMPID_DEC_FLAG))
		{
			// Remove DEC flag
			data.mttHeader.component_id = data.mttHeader.component_id & ~SocketMTTPacket.MTT_COMPID_DEC_FLAG;
		}
		data.mttHeader.trace_id = entry.trace_id;
		data.mttHeader.context = entry.context;
		data.mttHeader.level = entry.level;

		/////////////////////////////////////////////////////////////////////////
		// Timestamp
		data.timestamp = entry.getTimestamp();

		/////////////////////////////////////////////////////////////////////////
		// Payload
		if (SocketMTTPacket.MTT_TYPEP_STRING != entry.getTypeParam())
		{
			// Binary traces (non ASCII)
			final StringBuilder sBuilder = new StringBuilder();
			// Produces a hex dump, e.g. bytes 0x01 and 0xAB become "[ 0x01 0xab ]". An empty
			// payload gives "[ ]".
			sBuilder.append("[");
			for (final byte word : entry.payload)
			{
				sBuilder.append(" 0x").append(String.format("%02x", word & 0xFF));
			}
			sBuilder.append(" ]");
			data.payload = sBuilder.toString();
		}
		else
		{
			// ASCII traces == String
			data.payload = new String(entry.payload, 0, entry.payload.length);
		}

		/////////////////////////////////////////////////////////////////////////
		// Hint
		// Find the terminating 0 in hint[] and construct a string from the bytes before it
		index = 0;
		// If there is no 0 byte, the whole array is used. For example, hint bytes 'a','b',0,'x'
		// give "ab".
		while (index < entry.hint.length && entry.hint[index] != 0)
		{
			index++;
		}
		data.mttHeader.hint = new String(entry.hint, 0, index);

		return data;
	}

	//
	// Parse MTT packet redirected by DEC master
	//
	private static SocketData parseMTTDecPacket(final SocketMTTPacket entry)
	{
		int index = 0;
		long tmp = 0;
		final SocketData data = new SocketData();
		data.command = entry.command;
		// The decoded type is cast to int and stored as is; its meaning depends on the command
		// checked below.
		data.type = (int) entry.getDecodedType();

		// Commands other than TRACE and META leave only command and type set, with an empty
		// payload.
		switch ((int) data.command)
		{
			case (int) SocketMTTPacket.MTT_CMD_TRACE:
				data.timestamp = entry.getTimestamp();
				data.stpHeader = new STPHeader();
				data.stpHeader.master_id = entry.getMaster();
				data.stpHeader.channel_id = entry.getChannel();

				//
				// Type specific information
				//
				switch (data.type)
				{
					// Only these two types carry the OST/BTR binary header. If the vector, uint8
					// or size checks fail, ostHeader stays null and payload stays "".
					case SocketDataTypes.TRACE_DATA_TYPE_NOST_USER_DATA:
					case SocketDataTypes.TRACE_DATA_TYPE_NOST_SYMBIAN_KERNEL:
						// id of sub-param trace type
						if (SocketMTTPacket.MTT_TYPEP_VECTOR == entry.getTypeParam() &&
							// scalar is uint8
							SocketMTTPacket.MTT_TYPE_UINT8 == entry.getScalarType())
						{
							// bin header + payload
							if (entry.getSize() >= 0x2C)
							{
								index = 0;
								// Eleven 4-byte words (44 bytes, matching the 0x2C size check) are
								// read in order, and index advances once per byte. Each word is
								// little-endian: bytes 01 02 03 04 give 0x04030201. Masking each
								// byte with 0xFFL keeps it unsigned.
								data.ostHeader = new OSTHeader();
								// OST
								data.ostHeader.comp_id = (0xFFL & entry.payload[index++]) | ((0xFFL & entry.payload[index++]) << 8) | ((0xFFL & entry.payload[index++]) << 16) | ((0xFFL & entry.payload[index++]) << 24);
								data.ostHeader.grp_id = (0xFFL & entry.payload[index++]) | ((0xFFL & entry.payload[index++]) << 8) | ((0xFFL & entry.payload[index++]) << 16) | ((0xFFL & entry.payload[index++]) << 24);
								data.ostHeader.trc_id = (0xFFL & entry.payload[index++]) | ((0xFFL & entry.payload[index++]) << 8) | ((0xFFL & entry.payload[index++]) << 16) | ((0xFFL & entry.payload[index++]) << 24);
								// BTR
								data.ostHeader.btr_ctx_id = (0xFFL & entry.payload[index++]) | ((0xFFL & entry.payload[index++]) << 8) | ((0xFFL & entry.payload[index++]) << 16) | ((0xFFL & entry.payload[index++]) << 24);
								// The core id is bits 31..20 of this word, e.g. 0x12345678 gives
								// 0x123.
								tmp = (0xFFL & entry.payload[index++]) | ((0xFFL & entry.payload[index++]) << 8) | ((0xFFL & entry.payload[index++]) << 16) | ((0xFFL & entry.payload[index++]) << 24);
								data.ostHeader.btr_core_id = (tmp & 0x00000000FFFFFFFFL) >> 20;
								data.ostHeader.btr_parent_handle = (0xFFL & entry.payload[index++]) | ((0xFFL & entry.payload[index++]) << 8) | ((0xFFL & entry.payload[index++]) << 16) | ((0xFFL & entry.payload[index++]) << 24);
								data.ostHeader.btr_component_handle = (0xFFL & entry.payload[index++]) | ((0xFFL & entry.payload[index++]) << 8) | ((0xFFL & entry.payload[index++]) << 16) | ((0xFFL & entry.payload[index++]) << 24);
								data.ostHeader.btr_param_1 = (0xFFL & entry.payload[index++]) | ((0xFFL & entry.payload[index++]) << 8) | ((0xFFL & entry.payload[index++]) << 16) | ((0xFFL & entry.payload[index++]) << 24);
								data.ostHeader.btr_param_2 = (0xFFL & entry.payload[index++]) | ((0xFFL & entry.payload[index++]) << 8) | ((0xFFL & entry.payload[index++]) << 16) | ((0xFFL & entry.payload[index++]) << 24);
								data.ostHeader.btr_param_3 = (0xFFL & entry.payload[index++]) | ((0xFFL & entry.payload[index++]) << 8) | ((0xFFL & entry.payload[index++]) << 16) | ((0xFFL & entry.payload[index++]) << 24);
								data.ostHeader.btr_param_4 = (0xFFL & entry.payload[index++]) | ((0xFFL & entry.payload[index++]) << 8) | ((0xFFL & entry.payload[index++]) << 16) | ((0xFFL & entry.payload[index++]) << 24);

								// The bytes after the 44-byte header become the text payload,
								// decoded with the platform default charset.
								data.payload = new String(entry.payload, index, entry.payload.length - index);
							}
						}
						break;

					default:
						// Other trace types
						if (SocketMTTPacket.MTT_TYPEP_STRING == entry.getTypeParam())
						{
							// Standard ASCII trace
							data.payload = new String(entry.payload, 0, entry.payload.length);
						}
						else
						{
							// Binary traces (non ASCII)
							final StringBuilder sBuilder = new StringBuilder();
							sBuilder.append("[");
							for (final byte word : entry.payload)
							{
								sBuilder.append(" 0x").append(String.format("%02x", word & 0xFF));
							}
							sBuilder.append(" ]");
							data.payload = sBuilder.toString();
						}
						break;
				}
				break;

			case (int) SocketMTTPacket.MTT_CMD_META:
				switch (data.type)
				{
					case SocketDataTypes.META_DATA_TYPE_PROGRESS:
						// id of sub-param trace type
						if (SocketMTTPacket.MTT_TYPEP_SCALAR == entry.getTypeParam() && SocketMTTPacket.MTT_TYPE_UINT32 == entry.getScalarType() && entry.getSize() == 4)
						{
							// Progress needs a single 4-byte uint32 scalar and is read
							// little-endian, e.g. 64 00 00 00 gives 100. Otherwise progress stays
							// 0.
							index = 0;
							data.progress = (0xFFL & entry.payload[index++]) | ((0xFFL & entry.payload[index++]) << 8) | ((0xFFL & entry.payload[index++]) << 16) | ((0xFFL & entry.payload[index++]) << 24);
						}
						break;

					case SocketDataTypes.META_DATA_TYPE_MTT_DEV_TRACE:
						// id of sub-param trace type
						if (SocketMTTPacket.MTT_TYPEP_VECTOR == entry.getTypeParam() && SocketMTTPacket.MTT_TYPE_UINT8 == entry.getScalarType() && entry.getSize() == 0)
						{
							// A dev-trace meta packet must be an empty uint8 vector. Only its
							// master and channel are kept.
							data.stpHeader = new STPHeader();
							data.stpHeader.master_id = entry.getMaster();
							data.stpHeader.channel_id = entry.getChannel();
						}
						break;

					default:
						// Other meta data types are not handled
						break;
				}
				break;
		}

		return data;
	}

	public SocketData()
	{
		// payload starts empty, so packets that no branch decodes still print "Payload=" with
		// nothing after it.
		line = -1;
		type = SocketDataTypes.TRACE_DATA_TYPE_UNKNOWN;
		command = -1L;

		payload = "";

		stpHeader = null;
		ostHeader = null;
		mttHeader = null;

		dictionary = null;
		component = null;
		group = null;
		instance = null;

		progress = 0;
	}

	@Override
	public String toString()
	{
		final StringBuilder sBuilder = new StringBuilder();
		// The fragments always come out in the order STP, OST, MTT, then payload.
		if (stpHeader != null)
		{
			sBuilder.append(stpHeader.toString());
		}
		if (ostHeader != null)
		{
			sBuilder.append(ostHeader.toString());
		}
		if (mttHeader != null)
		{
			sBuilder.append(mttHeader.toString());
		}
		sBuilder.append(" | Payload=").append(payload);
		return sBuilder.toString();
	}

	/**
	 * Checks if dictionary information is available and attaches it to this trace
	 * @param dictionaries global dictionary
	 */
	public void addDictionaryInfo(final Map<Long, DicoTraceDictionary> dictionaries)
	{
		// Only these two types carry an OST header; a null ostHeader ends in the catch below, leaving
		// later fields null.
		if (type == SocketDataTypes.TRACE_DATA_TYPE_NOST_SYMBIAN_KERNEL || type == SocketDataTypes.TRACE_DATA_TYPE_NOST_USER_DATA)
		{
			try
			{
				// The same comp_id selects both the dictionary in the global map and the component
				// inside it. The chain stops at the first null result.
				final long compId = ostHeader.comp_id;
				dictionary = dictionaries.get(compId);
				if (dictionary != null)
				{
					// Component
					component = dictionary.getComponents().get(compId);
					if (component != null)
					{
						// Group
						group = component.getGroups().get(ostHeader.grp_id);
						if (group != null)
						{
							// Instance
							instance = group.getInstances().get(ostHeader.trc_id);
						}
					}
				}
			}
			catch (final Exception e)
			{
				// Logs the exception and returns. Any fields set before the failure keep their
				// values.
				DecoderActivator.getDefault().logCaughtException(e);
			}
		}
	}
}

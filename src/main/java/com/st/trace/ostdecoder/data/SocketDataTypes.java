/*
 * Integer codes stored in SocketData.type. TRACE_DATA_TYPE_* values describe trace packets and
 * META_DATA_TYPE_* values describe META commands. The groups overlap (1 is both DECODE_WARNING and
 * PROGRESS), so only the packet's command tells them apart.
 */
package com.st.trace.ostdecoder.data;

public interface SocketDataTypes
{
	/* protocol decoder message types */
	public static final int TRACE_DATA_TYPE_DECODE_ERROR = 0;
	public static final int TRACE_DATA_TYPE_DECODE_WARNING = 1;
	public static final int TRACE_DATA_TYPE_PROTOCOL = 2;
	public static final int TRACE_DATA_TYPE_PROTOCOL_PARTIAL = 3;

	/**
	 * This is the type every new SocketData has before a parser sets it.
	 */
	public static final int TRACE_DATA_TYPE_UNKNOWN = 4;
	public static final int TRACE_DATA_TYPE_NMF = 5;
	public static final int TRACE_DATA_TYPE_ASCII = 6;
	public static final int TRACE_DATA_TYPE_CBOX = 7;
	public static final int TRACE_DATA_TYPE_PRCMU = 8;

	public static final int TRACE_DATA_TYPE_SBAG = 9;
	public static final int TRACE_DATA_TYPE_KPT = 10;
	public static final int TRACE_DATA_TYPE_NOST_USER_DATA = 11;
	public static final int TRACE_DATA_TYPE_NOST_SYMBIAN_KERNEL = 12;
	public static final int TRACE_DATA_TYPE_NOST_LEGACY_PRINT = 13;
	
	/**
	 * The native parser gives this type to every packet that does not come from the DEC master.
	 */
	public static final int TRACE_DATA_TYPE_MTT = 14;
	public static final int TRACE_DATA_TYPE_CTDT = 15;

	/* META_DATA subtypes	 */
	public static final int META_DATA_TYPE_PROGRESS = 1;
	public static final int META_DATA_TYPE_MTT_DEV_TRACE = 2;

	// Decode specifics
	public static final int STOP_DATA_TYPE_DECODING_END = 1;
}

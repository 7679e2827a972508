/*
 * Holds the OST and BTR fields that SocketData decodes from the first 44 payload bytes of
 * user-data and kernel traces. Each field is a 32-bit little-endian word widened to a long, so it
 * is never negative. toString prints the ids in decimal and the BTR values as 8-digit hex.
 */
package com.st.trace.ostdecoder.data;

public class OSTHeader
{
	// Header structure
	public long comp_id;		// u32
	public long grp_id;			// u32
	public long trc_id;			// u32
	public long btr_ctx_id;		// u32
	/**
	 * Holds only the top 12 bits of its 32-bit word, shifted down by 20, so its range is 0 to
	 * 0xFFF.
	 */
	public long btr_core_id;
	public long btr_parent_handle;// u32
	public long btr_component_handle;// u32
	public long btr_param_1;	// u32
	public long btr_param_2;	// u32
	public long btr_param_3;	// u32
	public long btr_param_4;	// u32

	@Override
	public String toString()
	{
		final StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(" | OST:comp_id=").append(comp_id);
		sBuilder.append(" | OST:grp_id=").append(grp_id);
		sBuilder.append(" | OST:trc_id=").append(trc_id);
		sBuilder.append(" | BTR:ctx_id=").append(btr_ctx_id);
		// %08x pads to at least eight digits. These values fit in 32 bits, so the output never
		// grows wider than eight.
		sBuilder.append(" | BTR:core_id=").append(String.format("0x%08x", btr_core_id));
		sBuilder.append(" | BTR:parent_handle=").append(String.format("0x%08x", btr_parent_handle));
		sBuilder.append(" | BTR:component_handle=").append(String.format("0x%08x", btr_component_handle));
		sBuilder.append(" | BTR:param_1=").append(String.format("0x%08x", btr_param_1));
		sBuilder.append(" | BTR:param_2=").append(String.format("0x%08x", btr_param_2));
		sBuilder.append(" | BTR:param_3=").append(String.format("0x%08x", btr_param_3));
		sBuilder.append(" | BTR:param_4=").append(String.format("0x%08x", btr_param_4));
		return sBuilder.toString();
	}
}

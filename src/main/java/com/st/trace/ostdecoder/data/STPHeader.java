/*
 * Holds the master and channel numbers that SocketData copies from DEC-routed packets. toString
 * renders them as an " | STP:..." fragment.
 */
package com.st.trace.ostdecoder.data;

public class STPHeader
{
	public long master_id;
	public long channel_id;

	@Override
	public String toString()
	{
		final StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(" | STP:master_id=").append(master_id);
		sBuilder.append(" | STP:channel_id=").append(channel_id);
		return sBuilder.toString();
	}
}

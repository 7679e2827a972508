/*
 * Holds the decoded MTT header of one trace packet and turns its numeric codes into display names.
 * The native parser in SocketData writes the public fields directly. The getters compare target,
 * command and component id against SocketMTTPacket constants and fall back to hex tags such as
 * "CMD[0x...]" when nothing matches. toString joins the values into a " | MTT:..." fragment, which
 * SocketData.toString appends after any STP and OST fragments.
 */
package com.st.trace.ostdecoder.data;

import com.st.trace.ostdecoder.connection.SocketMTTPacket;

public class MTTHeader
{
	// Header structure
	public long target;
	public long command;
	public long component_id;
	public long trace_id;
	public long context;
	public long level;
	/**
	 * Stays null unless something assigns it. getComponentName uses it only when the component's
	 * master id matches no known component.
	 */
	public String component_name;
	/**
	 * The native parser fills this from the packet's zero-terminated hint bytes. toString does not
	 * print it.
	 */
	public String hint;

	public MTTHeader()
	{
		target = 0;
		command = 0;
		component_id = 0;
		trace_id = 0;
		context = 0;
		level = 0;
		component_name = null;
		hint = null;
	}

	@Override
	public String toString()
	{
		final StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(" | MTT:target=").append(target);
		sBuilder.append(" | MTT:command=").append(command);
		sBuilder.append(" | MTT:component_id=").append(component_id);
		// getComponentName never returns null, so the quotes always wrap a real name.
		sBuilder.append(" | MTT:component_name=\"").append(getComponentName()).append("\"");
		sBuilder.append(" | MTT:trace_id=").append(trace_id);
		sBuilder.append(" | MTT:context=").append(context);
		sBuilder.append(" | MTT:level=").append(level);
		return sBuilder.toString();
	}

	public long getTarget()
	{
		return target;
	}

	public long getCommand()
	{
		return command;
	}

	public String getCommandName()
	{
		String name = "UNKNOWN";
		// The cast keeps the low 32 bits, so a command of 0x80000000L matches the RAW case, which is
		// cast the same way.
		switch((int) command)
		{
			case (int) SocketMTTPacket.MTT_CMD_TRACE: name = "TRACE"; break;
			case (int) SocketMTTPacket.MTT_CMD_START: name = "START"; break;
			case (int) SocketMTTPacket.MTT_CMD_STOP: name = "STOP"; break;
			case (int) SocketMTTPacket.MTT_CMD_CONF: name = "CONF"; break;
			case (int) SocketMTTPacket.MTT_CMD_VERSION: name = "VERSION"; break;
			case (int) SocketMTTPacket.MTT_CMD_GET_CNAME: name = "GET_CNAME"; break;
			case (int) SocketMTTPacket.MTT_CMD_GET_CFILT: name = "GET_CFILT"; break;
			case (int) SocketMTTPacket.MTT_CMD_META: name = "META"; break;
			case (int) SocketMTTPacket.MTT_CMD_RAW: name = "RAW"; break;
			default:
				// The mask prints the low 32 bits as unsigned, so a command of -1 shows as
				// CMD[0xffffffff] rather than a sign-extended 16-digit value.
				name = String.format("CMD[0x%08x]", 0x00000000FFFFFFFFL & command);
		}
		return name;
	}

	public long getComponent_id()
	{
		return component_id;
	}

	public String getComponentName()
	{
		String name = component_name;
		// The switch tests only the master id (the high 16 bits), so every sub-id under a known
		// master gets the same name. For example, 0x12345678 is tested as 0x12340000.
		switch ((int) getComponentIdMaster())
		{
			case (int) SocketMTTPacket.MTT_COMPID_STKPI: name = "STKPI"; break;
			case (int) SocketMTTPacket.MTT_COMPID_STAPI: name = "STAPI"; break;
			case (int) SocketMTTPacket.MTT_COMPID_LIN: name = "KPT"; break;
			case (int) SocketMTTPacket.MTT_COMPID_DEC: name = "DEC"; break;
			case (int) SocketMTTPacket.MTT_COMPID_XP70: name = "XP70"; break;
			case (int) SocketMTTPacket.MTT_COMPID_OS21: name = "OS21"; break;
		}

		// Reached when no master matched and no component_name was set. This fallback prints the
		// full id, including the low 16 bits.
		if (null == name)
		{
			name = String.format("USER[0x%08x]", 0x00000000FFFFFFFFL & getComponent_id());
		}

		return name;
	}

	public long getComponentIdMaster()
	{
		// Keeps the high 16 bits and clears the low 16, e.g. 0x12345678 gives 0x12340000.
		return (component_id & 0xFFFF0000L);
	}

	public String getTargetName()
	{
		String result = "UNKNOWN";
		// The target goes through the same 32-bit cast as the command, so the constants must fit
		// in an int to match.
		switch ((int) target)
		{
			case (int) SocketMTTPacket.MTT_TARGET_LIN0: result = "ARM0"; break;
			case (int) SocketMTTPacket.MTT_TARGET_LIN1: result = "ARM1"; break;
			case (int) SocketMTTPacket.MTT_TARGET_ST40: result = "ST40"; break;
			case (int) SocketMTTPacket.MTT_TARGET_ST231: result = "ST231"; break;
			case (int) SocketMTTPacket.MTT_TARGET_XP70: result = "XP70"; break;
			case (int) SocketMTTPacket.MTT_TARGET_CTL: result = "CTL"; break;
			default: result = String.format("TGT[0x%08x]", 0x00000000FFFFFFFFL & target); break;
		}
		return result;
	}


	public long getContext()
	{
		return context;
	}


	public long getLevel()
	{
		return level;
	}

}

/*
 * Holds a packet in string form and turns it back into bytes on request, whatever the medium.
 */
package pl.com.galnolix.tango.packets;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;

public class TPTypeECopyPacket implements ITangoResult
{
	public final String Packet;
	private final boolean isLastPacket;

	public TPTypeECopyPacket( String packet, boolean isLastPacket ) throws ETangoDataProcessException
	{
		this.Packet = packet;
		this.isLastPacket = isLastPacket;
	}

	public TPTypeECopyPacket( TTangoPacket packetObject ) throws ETangoDataProcessException
	{
		// A copy taken from an existing packet is always marked as the last one.
		this.Packet = packetObject.getPacketAsString();

		isLastPacket = true;
	}

	@Override
	public TTangoPacket getPacket( ITangoEngine.TANGO_TYPE medium )
	{
		// Each call builds a fresh TTangoPacket from the stored string.
		return new TTangoPacket( TTangoTools.stringToByteArray( Packet ) );
	}

	@Override
	public boolean isLastPacket()
	{
		return isLastPacket;
	}
}

/*
 * Read-only holder that TAsynchUdrChannel.doReceive returns, pairing the received UdrStruct with
 * its packet description and ID.
 */
package pl.com.galnolix.udrchannel;

import pl.com.galnolix.udr.UdrStruct;

class TUdrPacket implements IUdrPacket {
	/**
	 * These initial values are always replaced by the constructor arguments.
	 */
	private String locPacketDesc = "";
	private UdrStruct locData = null;
	private String locPacketId = "";

	public TUdrPacket(String packetDesc, UdrStruct data, String packetId) {
		super();
		this.locPacketDesc = packetDesc;
		this.locData = data;
		this.locPacketId = packetId;
	}

	public UdrStruct getData() {
		return locData;
	}

	public String getDesc() {
		return locPacketDesc;
	}

	public String getId() {
		return locPacketId;
	}
}

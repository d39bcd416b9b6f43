package pl.com.galnolix.udrchannel;

import pl.com.galnolix.udr.UdrStruct;

/**
 * Asynchronous channel for exchanging Udr structures. There is no acknowledge mechanism;
 * the data is tagged with packet IDs, so reliable communication can be built in a higher layer.
 *
 */
public interface IAsynchUdrChannel {
	/**
	 * Sends specified packet.
	 *
	 * @param udr Udr Struct to send
	 * @param packetDescription Packet description
	 * @param packetId Packet ID
	 * @param timeout Timeout
	 * @throws UdrChannelException
	 */
	void send(UdrStruct udr, String packetDescription, String packetId, long timeout) throws UdrChannelException;

	/**
	 * Receives packet and returns its content. If no data was received,
	 * UdrChannelException is thrown with error code set to 1.
	 *
	 * @return Udr Packet received
	 * @throws UdrChannelException
	 */
	IUdrPacket receive() throws UdrChannelException;

	/**
	 * Defines identifier converter which ensures identifiers could be exchanged.
	 *
	 * @param conv Udr Identifier converter.
	 */
	void setUdrIdentifierConverter(IUdrIdentifierConverter conv);
}

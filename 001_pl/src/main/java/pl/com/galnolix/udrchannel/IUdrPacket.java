package pl.com.galnolix.udrchannel;

import pl.com.galnolix.udr.UdrStruct;

/**
 * Pakiet odebrany z kanału UDR: opis, struktura UDR i identyfikator pakietu.
 */
public interface IUdrPacket {
	/**
	 * Gives access to a received packet's structure, description and ID.
	 */
	public UdrStruct getData();

	public String getDesc();

	public String getId();
}

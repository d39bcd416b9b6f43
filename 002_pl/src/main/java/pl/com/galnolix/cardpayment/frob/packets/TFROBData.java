/*
 * Generic packet with a fresh token and a given type but no body; buildPacket adds nothing, so
 * getFields returns an empty list.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBData extends AFROBData {

	public TFROBData( TFROBPacket.PACKET_TYPE packetType ) {
		super( TFROBTools.generateToken(), packetType );
	}

	@Override
	protected void buildPacket() {
	}

	@Override
	public String toString() {
		return "TFROBData [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + "]";
	}

}

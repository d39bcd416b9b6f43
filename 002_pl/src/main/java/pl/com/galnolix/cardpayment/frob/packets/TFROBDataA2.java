/*
 * A2 packet with a single DodatkoweAtrybuty field at index 2; the no-argument constructor creates
 * an outgoing A2 with a new token.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataA2 extends AFROBData {

	public TFROBDataA2( List<String> Pola ) {
		super( Pola );
		DodatkoweAtrybuty = getField( 2 );
	}

	public TFROBDataA2() {
		super( TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.A2 );
	}

	/**
	 * Header, then the one field; an unset value goes out as an empty string.
	 */
	@Override
	protected void buildPacket() {
		addHeader();
		addField( DodatkoweAtrybuty );
	}

	public String getDodatkoweAtrybuty() {
		return DodatkoweAtrybuty;
	}

	public void setDodatkoweAtrybuty( String DodatkoweAtrybuty ) {
		this.DodatkoweAtrybuty = DodatkoweAtrybuty;
	}

	@Override
	public String toString() {
		return "TFROBDataA2 [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty() + "]";
	}

	private String DodatkoweAtrybuty = "";
}

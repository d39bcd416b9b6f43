/*
 * Holds the single body field of a P1 packet at position 2. The list constructor reads it,
 * buildPacket writes it after addHeader, and the no-argument constructor starts a new P1 packet
 * with a generated token.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataP1 extends AFROBData {

	private String DodatkoweAtrybuty = "";

	public TFROBDataP1() {
		super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.P1);
	}

	public TFROBDataP1(List<String> _data) {
		super(_data);
		// Only position 2 is read; later positions in the list are ignored by this class.
		this.DodatkoweAtrybuty = this.getField(2);
	}

	@Override
	protected void buildPacket() {
		this.addHeader();
		this.addField(this.DodatkoweAtrybuty);
	}

	public String getDodatkoweAtrybuty() {
		return DodatkoweAtrybuty;
	}

	public void setDodatkoweAtrybuty(String dodatkoweAtrybuty) {
		DodatkoweAtrybuty = dodatkoweAtrybuty;
	}

	@Override
	public String toString() {
		return "TFROBDataP1 [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty() + "]";
	}
}

/*
 * Holds a T1 frame whose only payload is DodatkoweAtrybuty, read from position 2 of a received
 * section list or written after the header by buildPacket. The no-argument constructor gives a new
 * token and the T1 type.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataT1
extends AFROBData {
	private String DodatkoweAtrybuty = "";

	public TFROBDataT1() {
		super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.T1);
	}

	public TFROBDataT1(List<String> sections) {
		super(sections);
		this.DodatkoweAtrybuty = getField(2);
	}

	protected void buildPacket() {
		addHeader();
		addField(this.DodatkoweAtrybuty);
	}

	public String getDodatkoweAtrybuty() {
		return this.DodatkoweAtrybuty;
	}

	public void setDodatkoweAtrybuty(String value) {
		this.DodatkoweAtrybuty = value;
	}

	public String toString() {
		return "TFROBDataT1 [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty() + "]";
	}
}

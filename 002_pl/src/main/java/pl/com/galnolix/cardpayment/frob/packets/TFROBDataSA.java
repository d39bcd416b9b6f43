/*
 * Holds an SA frame with two string fields, TypOperacji and DodatkoweAtrybuty, read from positions
 * 2 and 3 of a received section list or set before sending. buildPacket writes the header followed
 * by the same two fields in the same order.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataSA
extends AFROBData {
	private String TypOperacji = "";
	private String DodatkoweAtrybuty = "";

	public TFROBDataSA() {
		super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.SA);
	}

	public TFROBDataSA(List<String> sections) {
		super(sections);
		this.TypOperacji = getField(2);
		this.DodatkoweAtrybuty = getField(3);
	}

	/**
	 * The addField order must match the getField positions in the list constructor, TypOperacji
	 * first, then DodatkoweAtrybuty.
	 */
	@Override
	protected void buildPacket() {
		addHeader();
		addField(this.TypOperacji);
		addField(this.DodatkoweAtrybuty);
	}

	public String getTypOperacji() {
		return this.TypOperacji;
	}

	public void setTypOperacji(String value) {
		this.TypOperacji = value;
	}

	public String getDodatkoweAtrybuty() {
		return this.DodatkoweAtrybuty;
	}

	public void setDodatkoweAtrybuty(String value) {
		this.DodatkoweAtrybuty = value;
	}

	public String toString() {
		return "TFROBDataSA [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getTypOperacji()=" + getTypOperacji() + ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty() + "]";
	}
}

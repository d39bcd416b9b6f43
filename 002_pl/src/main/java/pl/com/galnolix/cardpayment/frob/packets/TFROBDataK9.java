/*
 * Holds the three fields of a K9 packet at positions 2 to 4 and converts them to and from the base
 * field list. The no-argument constructor creates a new K9 packet with a generated token and empty
 * fields. buildPacket writes the fields in the order the list constructor reads them.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataK9 extends AFROBData {

	private String Czas = "";
	private String Czestotliwosc = "";
	private String DodatkoweAtrybuty = "";

	public TFROBDataK9() {
		super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.K9);
	}

	/**
	 * Czas comes from position 2, Czestotliwosc from 3 and DodatkoweAtrybuty from 4; earlier
	 * positions are not read by this class.
	 */
	public TFROBDataK9(List<String> _data) {
		super(_data);
		this.Czas = this.getField(2);
		this.Czestotliwosc = this.getField(3);
		this.DodatkoweAtrybuty = this.getField(4);
	}

	@Override
	protected void buildPacket() {
		// The order after the header mirrors the constructor's indices, so a parsed K9 rebuilds
		// with the same three body fields.
		this.addHeader();
		this.addField(this.Czas);
		this.addField(this.Czestotliwosc);
		this.addField(this.DodatkoweAtrybuty);
	}

	public String getCzas() {
		return Czas;
	}

	public void setCzas(String czas) {
		Czas = czas;
	}

	public String getCzestotliwosc() {
		return Czestotliwosc;
	}

	public void setCzestotliwosc(String czestotliwosc) {
		Czestotliwosc = czestotliwosc;
	}

	public String getDodatkoweAtrybuty() {
		return DodatkoweAtrybuty;
	}

	public void setDodatkoweAtrybuty(String dodatkoweAtrybuty) {
		DodatkoweAtrybuty = dodatkoweAtrybuty;
	}

	@Override
	public String toString() {
		return "TFROBDataK9 [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getCzas()=" + getCzas() + ", getCzestotliwosc()=" + getCzestotliwosc() + ", getDodatkoweAtrybuty()="
				+ getDodatkoweAtrybuty() + "]";
	}
}

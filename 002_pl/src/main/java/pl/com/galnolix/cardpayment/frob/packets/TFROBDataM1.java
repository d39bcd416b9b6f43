/*
 * Holds the three fields of an M1 packet at positions 2 to 4 and converts them to and from the
 * base field list. The list constructor reads them by fixed index, and buildPacket writes them
 * back in that order after addHeader. The no-argument constructor starts a new M1 packet with a
 * generated token and empty fields.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataM1 extends AFROBData {

	private String Zdarzenie = "";
	private String Komunikat = "";
	private String DodatkoweAtrybuty = "";

	public TFROBDataM1() {
		super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.M1);
	}

	/**
	 * Position 2 is Zdarzenie, 3 is Komunikat and 4 is DodatkoweAtrybuty; positions below 2 are
	 * not read here.
	 */
	public TFROBDataM1(List<String> _data) {
		super(_data);
		this.Zdarzenie = this.getField(2);
		this.Komunikat = this.getField(3);
		this.DodatkoweAtrybuty = this.getField(4);
	}

	@Override
	protected void buildPacket() {
		// Mirrors the constructor's order so a parsed packet rebuilds with its body fields in
		// place.
		this.addHeader();
		this.addField(this.Zdarzenie);
		this.addField(this.Komunikat);
		this.addField(this.DodatkoweAtrybuty);
	}

	public String getZdarzenie() {
		return Zdarzenie;
	}

	public void setZdarzenie(String zdarzenie) {
		Zdarzenie = zdarzenie;
	}

	public String getKomunikat() {
		return Komunikat;
	}

	public void setKomunikat(String komunikat) {
		Komunikat = komunikat;
	}

	public String getDodatkoweAtrybuty() {
		return DodatkoweAtrybuty;
	}

	public void setDodatkoweAtrybuty(String dodatkoweAtrybuty) {
		DodatkoweAtrybuty = dodatkoweAtrybuty;
	}

	@Override
	public String toString() {
		return "TFROBDataM1 [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getZdarzenie()=" + getZdarzenie() + ", getKomunikat()=" + getKomunikat() + ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty()
				+ "]";
	}
}

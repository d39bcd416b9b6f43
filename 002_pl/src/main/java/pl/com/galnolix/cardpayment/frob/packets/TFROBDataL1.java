/*
 * Holds the three fields of an L1 packet at positions 2 to 4 and maps them to and from the base
 * field list. The list constructor reads them by fixed index, and buildPacket appends them in the
 * same order after addHeader. The no-argument constructor starts a new L1 packet with a token from
 * TFROBTools.generateToken() and empty fields.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataL1 extends AFROBData {

	private String CzasNiedostepnosci = "";
	private String Komunikat = "";
	private String DodatkoweAtrybuty = "";

	public TFROBDataL1() {
		super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.L1);
	}

	/**
	 * Position 2 is CzasNiedostepnosci, 3 is Komunikat and 4 is DodatkoweAtrybuty. The value is
	 * kept as text, so any unit or format is left to the caller.
	 */
	public TFROBDataL1(List<String> _data) {
		super(_data);
		this.CzasNiedostepnosci = this.getField(2);
		this.Komunikat = this.getField(3);
		this.DodatkoweAtrybuty = this.getField(4);
	}

	@Override
	protected void buildPacket() {
		// Must keep the same order as the constructor's indices, or the fields change places on a
		// round trip.
		this.addHeader();
		this.addField(this.CzasNiedostepnosci);
		this.addField(this.Komunikat);
		this.addField(this.DodatkoweAtrybuty);
	}

	public String getCzasNiedostepnosci() {
		return CzasNiedostepnosci;
	}

	public void setCzasNiedostepnosci(String czasNiedostepnosci) {
		CzasNiedostepnosci = czasNiedostepnosci;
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
		return "TFROBDataL1 [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getCzasNiedostepnosci()=" + getCzasNiedostepnosci() + ", getKomunikat()=" + getKomunikat() + ", getDodatkoweAtrybuty()="
				+ getDodatkoweAtrybuty() + "]";
	}
}

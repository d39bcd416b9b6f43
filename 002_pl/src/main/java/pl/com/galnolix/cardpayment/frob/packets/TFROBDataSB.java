/*
 * Holds an SB frame carrying RezultatKodBledu, Komunikat and DodatkoweAtrybuty as strings. A
 * received section list fills them from positions 2, 3 and 4. For sending, the no-argument
 * constructor takes a new token and the SB type, and buildPacket emits the header and the three
 * fields in that same order.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataSB
extends AFROBData {
	/**
	 * Empty strings by default, so any field left unset is sent empty.
	 */
	private String RezultatKodBledu = "";
	private String Komunikat = "";
	private String DodatkoweAtrybuty = "";

	public TFROBDataSB() {
		super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.SB);
	}

	public TFROBDataSB(List<String> sections) {
		super(sections);
		this.RezultatKodBledu = getField(2);
		this.Komunikat = getField(3);
		this.DodatkoweAtrybuty = getField(4);
	}

	/**
	 * Keep this order in step with the getField indices 2, 3 and 4 above.
	 */
	@Override
	protected void buildPacket() {
		addHeader();
		addField(this.RezultatKodBledu);
		addField(this.Komunikat);
		addField(this.DodatkoweAtrybuty);
	}

	public String getRezultatKodBledu() {
		return this.RezultatKodBledu;
	}

	public void setRezultatKodBledu(String value) {
		this.RezultatKodBledu = value;
	}

	public String getKomunikat() {
		return this.Komunikat;
	}

	public void setKomunikat(String value) {
		this.Komunikat = value;
	}

	public String getDodatkoweAtrybuty() {
		return this.DodatkoweAtrybuty;
	}

	public void setDodatkoweAtrybuty(String value) {
		this.DodatkoweAtrybuty = value;
	}

	public String toString() {
		return "TFROBDataSB [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getRezultatKodBledu()=" + getRezultatKodBledu() + ", getKomunikat()=" + getKomunikat() + ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty() + "]";
	}
}

/*
 * Holds the fields of an S2 frame as strings, either parsed from a received list of sections or
 * set one by one before sending. The list constructor reads positions 2 to 11 into the ten fields.
 * buildPacket writes a header and then the same ten fields in the same order, so the two lists
 * must stay aligned. The no-argument constructor gets a fresh token and the S2 type from the base
 * class.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataS2 extends AFROBData {
	/**
	 * Every field starts as an empty string, so a packet built without setter calls emits ten
	 * empty fields rather than nulls.
	 */
	private String RezultatKodBledu = "";
	private String TokenKartyPlatniczej = "";
	private String Agent = "";
	private String IdentyfikatorEFT = "";
	private String IdentyfikatorTransakcji = "";
	private String KwotaZaplacona = "";
	private String KwotaCashbackDoWyplaty = "";
	private String FormaPlatnosci = "";
	private String Komunikat = "";
	private String DodatkoweAtrybuty = "";

	public TFROBDataS2() {
		// Used for outgoing packets: the token comes from TFROBTools.generateToken and the type is
		// fixed to S2.
		super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.S2);
	}

	public TFROBDataS2(List<String> sections) {
		super(sections);
		// Positions 0 and 1 are not read here, and the payload starts at position 2. For example,
		// position 7 goes to KwotaZaplacona and position 8 to KwotaCashbackDoWyplaty.
		this.RezultatKodBledu = getField(2);
		this.TokenKartyPlatniczej = getField(3);
		this.Agent = getField(4);
		this.IdentyfikatorEFT = getField(5);
		this.IdentyfikatorTransakcji = getField(6);
		this.KwotaZaplacona = getField(7);
		this.KwotaCashbackDoWyplaty = getField(8);
		this.FormaPlatnosci = getField(9);
		this.Komunikat = getField(10);
		this.DodatkoweAtrybuty = getField(11);
	}

	/**
	 * The call order here sets the order on the wire. The first addField after the header pairs
	 * with getField(2), the second with getField(3), and so on up to 11. Moving or dropping one
	 * shifts every later field and breaks parsing by the list constructor.
	 */
	protected void buildPacket() {
		addHeader();
		addField(this.RezultatKodBledu);
		addField(this.TokenKartyPlatniczej);
		addField(this.Agent);
		addField(this.IdentyfikatorEFT);
		addField(this.IdentyfikatorTransakcji);
		addField(this.KwotaZaplacona);
		addField(this.KwotaCashbackDoWyplaty);
		addField(this.FormaPlatnosci);
		addField(this.Komunikat);
		addField(this.DodatkoweAtrybuty);
	}

	public String getRezultatKodBledu() {
		return this.RezultatKodBledu;
	}

	public void setRezultatKodBledu(String value) {
		this.RezultatKodBledu = value;
	}

	public String getTokenKartyPlatniczej() {
		return this.TokenKartyPlatniczej;
	}

	public void setTokenKartyPlatniczej(String value) {
		this.TokenKartyPlatniczej = value;
	}

	public String getAgent() {
		return this.Agent;
	}

	public void setAgent(String value) {
		this.Agent = value;
	}

	public String getIdentyfikatorEFT() {
		return this.IdentyfikatorEFT;
	}

	public void setIdentyfikatorEFT(String value) {
		this.IdentyfikatorEFT = value;
	}

	public String getIdentyfikatorTransakcji() {
		return this.IdentyfikatorTransakcji;
	}

	public void setIdentyfikatorTransakcji(String value) {
		this.IdentyfikatorTransakcji = value;
	}

	public String getKwotaZaplacona() {
		return this.KwotaZaplacona;
	}

	public void setKwotaZaplacona(String value) {
		this.KwotaZaplacona = value;
	}

	public String getKwotaCashbackDoWyplaty() {
		return this.KwotaCashbackDoWyplaty;
	}

	public void setKwotaCashbackDoWyplaty(String value) {
		this.KwotaCashbackDoWyplaty = value;
	}

	public String getFormaPlatnosci() {
		return this.FormaPlatnosci;
	}

	public void setFormaPlatnosci(String value) {
		this.FormaPlatnosci = value;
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

	/**
	 * Lists the token, the type and all ten fields for logging, printing each value as it is,
	 * empty ones included.
	 */
	public String toString() {
		return "TFROBDataS2 [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getRezultatKodBledu()="
				+ getRezultatKodBledu() + ", getTokenKartyPlatniczej()=" + getTokenKartyPlatniczej() + ", getAgent()=" + getAgent()
				+ ", getIdentyfikatorEFT()=" + getIdentyfikatorEFT() + ", getIdentyfikatorTransakcji()=" + getIdentyfikatorTransakcji()
				+ ", getKwotaZaplacona()=" + getKwotaZaplacona() + ", getKwotaCashbackDoWyplaty()=" + getKwotaCashbackDoWyplaty()
				+ ", getFormaPlatnosci()=" + getFormaPlatnosci() + ", getKomunikat()=" + getKomunikat() + ", getDodatkoweAtrybuty()="
				+ getDodatkoweAtrybuty() + "]";
	}
}

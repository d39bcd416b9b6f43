/*
 * Holds the fields of a K6 packet: two fixed fields, a variable-length list of entries and one
 * trailing attribute field. The layout matches K5 without the default-option field. The list
 * constructor and buildPacket use the same order, with an empty field closing the entry list. The
 * no-argument constructor starts a new K6 packet with a generated token.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataK6 extends AFROBData {

	private String Timeout = "";
	private String Tytul = "";
	private List<String> Pozycje = new ArrayList<String>();
	private String DodatkoweAtrybuty = "";

	public TFROBDataK6() {
		super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.K6);
	}

	public TFROBDataK6(List<String> _data) {
		super(_data);
		this.Timeout = this.getField(2);
		this.Tytul = this.getField(3);
		String s;
		int i = 4;
		// Collects entries from position 4 up to the first empty field. With 4="X", 5="", i ends
		// at 6, and that position is read as the attribute field.
		while (!(s = this.getField(i++)).isEmpty()) {
			this.Pozycje.add(s);
		}
		this.DodatkoweAtrybuty = this.getField(i);
	}

	@Override
	protected void buildPacket() {
		this.addHeader();
		this.addField(this.Timeout);
		this.addField(this.Tytul);
		for (String pozycja : this.Pozycje) {
			this.addField(pozycja);
		}
		// The reader relies on this terminator, so an empty entry would cut the list short when
		// read back.
		this.addField("");
		this.addField(this.DodatkoweAtrybuty);
	}

	public String getTimeout() {
		return Timeout;
	}

	public void setTimeout(String timeout) {
		Timeout = timeout;
	}

	public String getTytul() {
		return Tytul;
	}

	public void setTytul(String tytul) {
		Tytul = tytul;
	}

	/**
	 * Returns the stored list itself, so edits through it change what buildPacket writes.
	 */
	public List<String> getPozycje() {
		return Pozycje;
	}

	public void setPozycje(List<String> pozycje) {
		Pozycje = pozycje;
	}

	public String getDodatkoweAtrybuty() {
		return DodatkoweAtrybuty;
	}

	public void setDodatkoweAtrybuty(String dodatkoweAtrybuty) {
		DodatkoweAtrybuty = dodatkoweAtrybuty;
	}

	@Override
	public String toString() {
		return "TFROBDataK6 [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getTimeout()=" + getTimeout() + ", getTytul()=" + getTytul() + ", getPozycje()=" + getPozycje() + ", getDodatkoweAtrybuty()="
				+ getDodatkoweAtrybuty() + "]";
	}
}

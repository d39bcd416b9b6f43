/*
 * Holds the fields of a K5 packet and converts them to and from the flat field list kept by
 * AFROBData. The list constructor reads two fixed fields at positions 2 and 3, then a run of
 * options that ends at the first empty field, then two more fields. buildPacket writes the same
 * order after addHeader and adds the empty terminator itself. The no-argument constructor starts a
 * new K5 packet with a token from TFROBTools.generateToken(), to be filled through the setters.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataK5 extends AFROBData {

	private String Timeout = "";
	private String Tytul = "";
	private List<String> Opcje = new ArrayList<String>();
	private String NumerDomyslnejOpcji = "";
	private String DodatkoweAtrybuty = "";

	public TFROBDataK5() {
		super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.K5);
	}

	public TFROBDataK5(List<String> _data) {
		super(_data);
		this.Timeout = this.getField(2);
		this.Tytul = this.getField(3);
		String s;
		int i = 4;
		// Reads options from position 4 until an empty field is found. Because i is incremented
		// past the terminator, fields 4="A", 5="B", 6="" leave i at 7, so the last two fields come
		// from 7 and 8.
		while (!(s = this.getField(i++)).isEmpty()) {
			this.Opcje.add(s);
		}
		this.NumerDomyslnejOpcji = this.getField(i++);
		this.DodatkoweAtrybuty = this.getField(i++);
	}

	@Override
	protected void buildPacket() {
		this.addHeader();
		this.addField(this.Timeout);
		this.addField(this.Tytul);
		for (String opcja : this.Opcje) {
			this.addField(opcja);
		}
		// This empty field marks the end of the option list for the reader. An option that is
		// itself empty would end the list early when the packet is parsed back.
		this.addField("");
		this.addField(this.NumerDomyslnejOpcji);
		this.addField(this.DodatkoweAtrybuty);
	}

	public String getTimeout() {
		return Timeout;
	}

	public void setTimeout(String timeout) {
		this.Timeout = timeout;
	}

	public String getTytul() {
		return Tytul;
	}

	public void setTytul(String tytul) {
		this.Tytul = tytul;
	}

	/**
	 * Returns the list itself, not a copy, so a caller's changes show in the next buildPacket.
	 * After setOpcje(null), that loop throws NullPointerException.
	 */
	public List<String> getOpcje() {
		return Opcje;
	}

	public void setOpcje(List<String> opcje) {
		this.Opcje = opcje;
	}

	public String getNumerDomyslnejOpcji() {
		return NumerDomyslnejOpcji;
	}

	public void setNumerDomyslnejOpcji(String numerDomyslnejOpcji) {
		this.NumerDomyslnejOpcji = numerDomyslnejOpcji;
	}

	public String getDodatkoweAtrybuty() {
		return DodatkoweAtrybuty;
	}

	public void setDodatkoweAtrybuty(String dodatkoweAtrybuty) {
		this.DodatkoweAtrybuty = dodatkoweAtrybuty;
	}

	@Override
	public String toString() {
		return "TFROBDataK5 [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getTimeout()=" + getTimeout() + ", getTytul()=" + getTytul() + ", getOpcje()=" + getOpcje() + ", getNumerDomyslnejOpcji()="
				+ getNumerDomyslnejOpcji() + ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty() + "]";
	}
}

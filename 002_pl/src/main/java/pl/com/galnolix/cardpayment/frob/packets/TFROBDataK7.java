/*
 * Holds the ten fields of a K7 packet as strings at fixed positions 2 to 11, with no
 * variable-length part. The list constructor copies each position into its field. buildPacket
 * writes them back after addHeader in the same order, so the body fields of a parsed packet are
 * rebuilt in their original sequence. The no-argument constructor starts a new K7 packet with a
 * token from TFROBTools.generateToken(), and every field stays empty until a setter changes it.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataK7 extends AFROBData {

	/**
	 * Every field keeps its text as is. Nothing here parses numbers, so sizes, timeouts and flags
	 * are passed through without conversion.
	 */
	private String Timeout = "";
	private String TypWartosci = "";
	private String MaksymalnyRozmiar = "";
	private String WartoscPusta = "";
	private String Maskowanie = "";
	private String Klawiatura = "";
	private String CzytnikKodowKreskowych = "";
	private String Tytul = "";
	private String Wartosc = "";
	private String DodatkoweAtrybuty = "";

	public TFROBDataK7() {
		super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.K7);
	}

	/**
	 * Positions start at 2, and positions below 2 are not read by this class. Each position maps
	 * to exactly one field: 2 is Timeout and 11 is DodatkoweAtrybuty.
	 */
	public TFROBDataK7(List<String> _data) {
		super(_data);
		this.Timeout = this.getField(2);
		this.TypWartosci = this.getField(3);
		this.MaksymalnyRozmiar = this.getField(4);
		this.WartoscPusta = this.getField(5);
		this.Maskowanie = this.getField(6);
		this.Klawiatura = this.getField(7);
		this.CzytnikKodowKreskowych = this.getField(8);
		this.Tytul = this.getField(9);
		this.Wartosc = this.getField(10);
		this.DodatkoweAtrybuty = this.getField(11);
	}

	@Override
	protected void buildPacket() {
		// The order below must match the indices in the list constructor. Moving one line shifts
		// every later field by one position for whoever parses the packet.
		this.addHeader();
		this.addField(this.Timeout);
		this.addField(this.TypWartosci);
		this.addField(this.MaksymalnyRozmiar);
		this.addField(this.WartoscPusta);
		this.addField(this.Maskowanie);
		this.addField(this.Klawiatura);
		this.addField(this.CzytnikKodowKreskowych);
		this.addField(this.Tytul);
		this.addField(this.Wartosc);
		this.addField(this.DodatkoweAtrybuty);
	}

	public String getTimeout() {
		return Timeout;
	}

	public void setTimeout(String timeout) {
		Timeout = timeout;
	}

	public String getTypWartosci() {
		return TypWartosci;
	}

	public void setTypWartosci(String typWartosci) {
		TypWartosci = typWartosci;
	}

	public String getMaksymalnyRozmiar() {
		return MaksymalnyRozmiar;
	}

	public void setMaksymalnyRozmiar(String maksymalnyRozmiar) {
		MaksymalnyRozmiar = maksymalnyRozmiar;
	}

	public String getWartoscPusta() {
		return WartoscPusta;
	}

	public void setWartoscPusta(String wartoscPusta) {
		WartoscPusta = wartoscPusta;
	}

	public String getMaskowanie() {
		return Maskowanie;
	}

	public void setMaskowanie(String maskowanie) {
		Maskowanie = maskowanie;
	}

	public String getKlawiatura() {
		return Klawiatura;
	}

	public void setKlawiatura(String klawiatura) {
		Klawiatura = klawiatura;
	}

	public String getCzytnikKodowKreskowych() {
		return CzytnikKodowKreskowych;
	}

	public void setCzytnikKodowKreskowych(String czytnikKodowKreskowych) {
		CzytnikKodowKreskowych = czytnikKodowKreskowych;
	}

	public String getTytul() {
		return Tytul;
	}

	public void setTytul(String tytul) {
		Tytul = tytul;
	}

	public String getWartosc() {
		return Wartosc;
	}

	public void setWartosc(String wartosc) {
		Wartosc = wartosc;
	}

	public String getDodatkoweAtrybuty() {
		return DodatkoweAtrybuty;
	}

	public void setDodatkoweAtrybuty(String dodatkoweAtrybuty) {
		DodatkoweAtrybuty = dodatkoweAtrybuty;
	}

	@Override
	public String toString() {
		return "TFROBDataK7 [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getTimeout()=" + getTimeout() + ", getTypWartosci()=" + getTypWartosci() + ", getMaksymalnyRozmiar()=" + getMaksymalnyRozmiar()
				+ ", getWartoscPusta()=" + getWartoscPusta() + ", getMaskowanie()=" + getMaskowanie() + ", getKlawiatura()=" + getKlawiatura() + ", getCzytnikKodowKreskowych()=" + getCzytnikKodowKreskowych() + ", getTytul()=" + getTytul()
				+ ", getWartosc()=" + getWartosc() + ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty() + "]";
	}
}

/*
 * Holds the ten fields of an S1 packet as strings at fixed positions 2 to 11, including amounts, a
 * currency code and cashback values. The list constructor copies each position into its field, and
 * buildPacket appends them in the same order after addHeader, so a parsed packet rebuilds with its
 * body fields in place. The no-argument constructor starts a new S1 packet with a token from
 * TFROBTools.generateToken(), and all fields are empty until set.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataS1 extends AFROBData {

	private String TypOperacji = "";
	private String IdentyfikatorECR = "";
	private String IdentyfikatorDokumentuSprzedazy = "";
	/**
	 * Amounts stay as text with no arithmetic or format check here. Gross, net, VAT and cashback
	 * values go out exactly as the caller set them or the sender sent them.
	 */
	private String KwotaSprzedazyBrutto = "";
	private String WartoscSprzedazyNetto = "";
	private String WartoscVAT = "";
	private String KodWaluty = "";
	private String KwotaCashback = "";
	private String MaksymalnaKwotaCashback = "";
	private String DodatkoweAtrybuty = "";

	public TFROBDataS1() {
		super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.S1);
	}

	/**
	 * Fixed mapping: 2 TypOperacji, 3 IdentyfikatorECR, 4 IdentyfikatorDokumentuSprzedazy, 5
	 * KwotaSprzedazyBrutto, 6 WartoscSprzedazyNetto, 7 WartoscVAT, 8 KodWaluty, 9 KwotaCashback,
	 * 10 MaksymalnaKwotaCashback, 11 DodatkoweAtrybuty. Positions below 2 are not read by this
	 * class.
	 */
	public TFROBDataS1(List<String> _data) {
		super(_data);
		this.TypOperacji = this.getField(2);
		this.IdentyfikatorECR = this.getField(3);
		this.IdentyfikatorDokumentuSprzedazy = this.getField(4);
		this.KwotaSprzedazyBrutto = this.getField(5);
		this.WartoscSprzedazyNetto = this.getField(6);
		this.WartoscVAT = this.getField(7);
		this.KodWaluty = this.getField(8);
		this.KwotaCashback = this.getField(9);
		this.MaksymalnaKwotaCashback = this.getField(10);
		this.DodatkoweAtrybuty = this.getField(11);
	}

	@Override
	protected void buildPacket() {
		// The order below must match the constructor's indices exactly. Dropping or moving one
		// line shifts every later field, for example putting the net value where the receiver
		// expects the gross amount.
		this.addHeader();
		this.addField(this.TypOperacji);
		this.addField(this.IdentyfikatorECR);
		this.addField(this.IdentyfikatorDokumentuSprzedazy);
		this.addField(this.KwotaSprzedazyBrutto);
		this.addField(this.WartoscSprzedazyNetto);
		this.addField(this.WartoscVAT);
		this.addField(this.KodWaluty);
		this.addField(this.KwotaCashback);
		// Written even when empty, because leaving it out would move DodatkoweAtrybuty from
		// position 11 to 10.
		this.addField(this.MaksymalnaKwotaCashback);
		this.addField(this.DodatkoweAtrybuty);
	}

	public String getTypOperacji() {
		return TypOperacji;
	}

	public void setTypOperacji(String typOperacji) {
		TypOperacji = typOperacji;
	}

	public String getIdentyfikatorECR() {
		return IdentyfikatorECR;
	}

	public void setIdentyfikatorECR(String identyfikatorECR) {
		IdentyfikatorECR = identyfikatorECR;
	}

	public String getIdentyfikatorDokumentuSprzedazy() {
		return IdentyfikatorDokumentuSprzedazy;
	}

	public void setIdentyfikatorDokumentuSprzedazy(String identyfikatorDokumentuSprzedazy) {
		IdentyfikatorDokumentuSprzedazy = identyfikatorDokumentuSprzedazy;
	}

	public String getKwotaSprzedazyBrutto() {
		return KwotaSprzedazyBrutto;
	}

	public void setKwotaSprzedazyBrutto(String kwotaSprzedazyBrutto) {
		KwotaSprzedazyBrutto = kwotaSprzedazyBrutto;
	}

	public String getWartoscSprzedazyNetto() {
		return WartoscSprzedazyNetto;
	}

	public void setWartoscSprzedazyNetto(String wartoscSprzedazyNetto) {
		WartoscSprzedazyNetto = wartoscSprzedazyNetto;
	}

	public String getWartoscVAT() {
		return WartoscVAT;
	}

	public void setWartoscVAT(String wartoscVAT) {
		WartoscVAT = wartoscVAT;
	}

	public String getKodWaluty() {
		return KodWaluty;
	}

	public void setKodWaluty(String kodWaluty) {
		KodWaluty = kodWaluty;
	}

	public String getKwotaCashback() {
		return KwotaCashback;
	}

	public void setKwotaCashback(String kwotaCashback) {
		KwotaCashback = kwotaCashback;
	}

	public String getMaksymalnaKwotaCashback() {
		return MaksymalnaKwotaCashback;
	}

	public void setMaksymalnaKwotaCashback(String maksymalnaKwotaCashback) {
		MaksymalnaKwotaCashback = maksymalnaKwotaCashback;
	}

	public String getDodatkoweAtrybuty() {
		return DodatkoweAtrybuty;
	}

	public void setDodatkoweAtrybuty(String dodatkoweAtrybuty) {
		DodatkoweAtrybuty = dodatkoweAtrybuty;
	}

	@Override
	public String toString() {
		return "TFROBDataS1 [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getTypOperacji()=" + getTypOperacji() + ", getIdentyfikatorECR()=" + getIdentyfikatorECR() + ", getIdentyfikatorDokumentuSprzedazy()=" + getIdentyfikatorDokumentuSprzedazy()
				+ ", getKwotaSprzedazyBrutto()=" + getKwotaSprzedazyBrutto() + ", getWartoscSprzedazyNetto()=" + getWartoscSprzedazyNetto() + ", getWartoscVAT()=" + getWartoscVAT() + ", getKodWaluty()=" + getKodWaluty() + ", getKwotaCashback()="
				+ getKwotaCashback() + ", getMaksymalnaKwotaCashback()=" + getMaksymalnaKwotaCashback() + ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty() + "]";
	}
}

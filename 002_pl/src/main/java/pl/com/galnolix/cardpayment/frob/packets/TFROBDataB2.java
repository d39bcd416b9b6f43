/*
 * B2 packet with the same first four fields as B1 followed by Wynik, Modul, Wykladnik and
 * DodatkoweAtrybuty. These eight body fields sit at indices 2 to 9 and are parsed from a received
 * list or built in that order after the header.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataB2 extends AFROBData {

	/**
	 * Each getField falls back to an empty string, so a short list does not fail. For example, a
	 * list ending at index 5 leaves Wynik, Modul, Wykladnik and DodatkoweAtrybuty empty.
	 */
	public TFROBDataB2( List<String> Pola ) {
		super( Pola );
		WersjaProtokolu = getField( 2 );
		Producent = getField( 3 );
		Typ = getField( 4 );
		IdentyfikatorUrzadzenia = getField( 5 );
		Wynik = getField( 6 );
		Modul = getField( 7 );
		Wykladnik = getField( 8 );
		DodatkoweAtrybuty = getField( 9 );
	}

	public TFROBDataB2() {
		super( TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.B2 );
	}

	/**
	 * Header plus eight fields gives a ten-entry list. buildPacket runs only while the list is
	 * empty, so every field must be set before the first getFields call.
	 */
	@Override
	protected void buildPacket() {
		addHeader();
		addField( WersjaProtokolu );
		addField( Producent );
		addField( Typ );
		addField( IdentyfikatorUrzadzenia );
		addField( Wynik );
		addField( Modul );
		addField( Wykladnik );
		addField( DodatkoweAtrybuty );
	}

	public String getWersjaProtokolu() {
		return WersjaProtokolu;
	}

	public void setWersjaProtokolu( String WersjaProtokolu ) {
		this.WersjaProtokolu = WersjaProtokolu;
	}

	public String getProducent() {
		return Producent;
	}

	public void setProducent( String Producent ) {
		this.Producent = Producent;
	}

	public String getTyp() {
		return Typ;
	}

	public void setTyp( String Typ ) {
		this.Typ = Typ;
	}

	public String getIdentyfikatorUrzadzenia() {
		return IdentyfikatorUrzadzenia;
	}

	public void setIdentyfikatorUrzadzenia( String IdentyfikatorUrzadzenia ) {
		this.IdentyfikatorUrzadzenia = IdentyfikatorUrzadzenia;
	}

	public String getWynik() {
		return Wynik;
	}

	public void setWynik( String Wynik ) {
		this.Wynik = Wynik;
	}

	public String getModul() {
		return Modul;
	}

	public void setModul( String Modul ) {
		this.Modul = Modul;
	}

	public String getWykladnik() {
		return Wykladnik;
	}

	public void setWykladnik( String Wykladnik ) {
		this.Wykladnik = Wykladnik;
	}

	public String getDodatkoweAtrybuty() {
		return DodatkoweAtrybuty;
	}

	public void setDodatkoweAtrybuty( String DodatkoweAtrybuty ) {
		this.DodatkoweAtrybuty = DodatkoweAtrybuty;
	}

	@Override
	public String toString() {
		return "TFROBDataB2 [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getWersjaProtokolu()=" + getWersjaProtokolu() + ", getProducent()=" + getProducent() + ", getTyp()=" + getTyp() + ", getIdentyfikatorUrzadzenia()=" + getIdentyfikatorUrzadzenia() + ", getWynik()=" + getWynik() + ", getModul()=" + getModul() + ", getWykladnik()=" + getWykladnik() + ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty() + "]";
	}

	/**
	 * All fields start empty, so an outgoing packet sends an empty string for any value that was
	 * never set.
	 */
	private String WersjaProtokolu = "";
	private String Producent = "";
	private String Typ = "";
	private String IdentyfikatorUrzadzenia = "";
	private String Wynik = "";
	private String Modul = "";
	private String Wykladnik = "";
	private String DodatkoweAtrybuty = "";

}

/*
 * A1 packet carrying Wynik, Komunikat and DodatkoweAtrybuty after the header; they are parsed from
 * indices 2 to 4 or written back in the same order by buildPacket.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataA1 extends AFROBData {

	/**
	 * Field initializers run after super() and before this body, so the empty defaults do not
	 * overwrite the parsed values; missing entries come back as empty strings.
	 */
	public TFROBDataA1( List<String> Pola ) {
		super( Pola );
		Wynik = getField( 2 );
		Komunikat = getField( 3 );
		DodatkoweAtrybuty = getField( 4 );
	}

	public TFROBDataA1() {
		super( TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.A1 );
	}

	@Override
	protected void buildPacket() {
		addHeader();
		addField( Wynik );
		addField( Komunikat );
		addField( DodatkoweAtrybuty );
	}

	public String getWynik() {
		return Wynik;
	}

	public void setWynik( String Wynik ) {
		this.Wynik = Wynik;
	}

	public String getKomunikat() {
		return Komunikat;
	}

	public void setKomunikat( String Komunikat ) {
		this.Komunikat = Komunikat;
	}

	public String getDodatkoweAtrybuty() {
		return DodatkoweAtrybuty;
	}

	public void setDodatkoweAtrybuty( String DodatkoweAtrybuty ) {
		this.DodatkoweAtrybuty = DodatkoweAtrybuty;
	}

	@Override
	public String toString() {
		return "TFROBDataA1 [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getWynik()=" + getWynik() + ", getKomunikat()=" + getKomunikat() + ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty() + "]";
	}

	private String Wynik = "";
	private String Komunikat = "";
	private String DodatkoweAtrybuty = "";
}

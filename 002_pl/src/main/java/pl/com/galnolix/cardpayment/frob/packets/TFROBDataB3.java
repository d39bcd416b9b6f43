/*
 * B3 packet with ZaszyfrowanyKluczRoboczy, KCV and DodatkoweAtrybuty at indices 2 to 4, read from
 * a received list or appended in that order after the header.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataB3 extends AFROBData {

	/**
	 * Entries missing from the list stay empty. For example, a three-entry list fills only
	 * ZaszyfrowanyKluczRoboczy, leaving KCV and DodatkoweAtrybuty empty.
	 */
	public TFROBDataB3( List<String> Pola ) {
		super( Pola );
		ZaszyfrowanyKluczRoboczy = getField( 2 );
		KCV = getField( 3 );
		DodatkoweAtrybuty = getField( 4 );
	}

	public TFROBDataB3() {
		super( TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.B3 );
	}

	/**
	 * The order here and in the list constructor must stay the same.
	 */
	@Override
	protected void buildPacket() {
		addHeader();
		addField( ZaszyfrowanyKluczRoboczy );
		addField( KCV );
		addField( DodatkoweAtrybuty );
	}

	public String getZaszyfrowanyKluczRoboczy() {
		return ZaszyfrowanyKluczRoboczy;
	}

	public void setZaszyfrowanyKluczRoboczy( String ZaszyfrowanyKluczRoboczy ) {
		this.ZaszyfrowanyKluczRoboczy = ZaszyfrowanyKluczRoboczy;
	}

	public String getKCV() {
		return KCV;
	}

	public void setKCV( String KCV ) {
		this.KCV = KCV;
	}

	public String getDodatkoweAtrybuty() {
		return DodatkoweAtrybuty;
	}

	public void setDodatkoweAtrybuty( String DodatkoweAtrybuty ) {
		this.DodatkoweAtrybuty = DodatkoweAtrybuty;
	}

	@Override
	public String toString() {
		return "TFROBDataB3 [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getZaszyfrowanyKluczRoboczy()=" + getZaszyfrowanyKluczRoboczy() + ", getKCV()=" + getKCV() + ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty() + "]";
	}

	private String ZaszyfrowanyKluczRoboczy = "";
	private String KCV = "";
	private String DodatkoweAtrybuty = "";
}

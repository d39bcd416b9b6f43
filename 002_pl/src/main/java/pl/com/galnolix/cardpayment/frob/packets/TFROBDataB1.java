/*
 * B1 packet with five body fields: WersjaProtokolu, Producent, Typ, IdentyfikatorUrzadzenia and
 * DodatkoweAtrybuty. The list constructor reads them from indices 2 to 6, and the other
 * constructor starts an outgoing packet with a generated token.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataB1 extends AFROBData {

	/**
	 * Absent trailing entries become empty strings. For example, a four-entry list fills only
	 * WersjaProtokolu and Producent, leaving Typ, IdentyfikatorUrzadzenia and DodatkoweAtrybuty
	 * empty.
	 */
	public TFROBDataB1( List<String> Pola ) {
		super( Pola );
		WersjaProtokolu = getField( 2 );
		Producent = getField( 3 );
		Typ = getField( 4 );
		IdentyfikatorUrzadzenia = getField( 5 );
		DodatkoweAtrybuty = getField( 6 );
	}

	public TFROBDataB1() {
		super( TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.B1 );
	}

	/**
	 * The order here must match the indices read by the list constructor, so that a built packet
	 * parses back into the same fields.
	 */
	@Override
	protected void buildPacket() {
		addHeader();
		addField( WersjaProtokolu );
		addField( Producent );
		addField( Typ );
		addField( IdentyfikatorUrzadzenia );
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

	public String getDodatkoweAtrybuty() {
		return DodatkoweAtrybuty;
	}

	public void setDodatkoweAtrybuty( String DodatkoweAtrybuty ) {
		this.DodatkoweAtrybuty = DodatkoweAtrybuty;
	}

	@Override
	public String toString() {
		return "TFROBDataB1 [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getWersjaProtokolu()=" + getWersjaProtokolu() + ", getProducent()=" + getProducent() + ", getTyp()=" + getTyp() + ", getIdentyfikatorUrzadzenia()=" + getIdentyfikatorUrzadzenia() + ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty() + "]";
	}

	private String WersjaProtokolu = "";
	private String Producent = "";
	private String Typ = "";
	private String IdentyfikatorUrzadzenia = "";
	private String DodatkoweAtrybuty = "";
}

/*
 * Base of the terminal packets: each packet is a token, a type and a list of text fields. A packet
 * is either parsed from a received field list or built from the subclass's own values on the first
 * getFields call.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;

public abstract class AFROBData {

	public AFROBData( List<String> Pola ) {
		if ( Pola != null )
			this.Pola = Pola;
		else
			this.Pola = new ArrayList<>();
		// Index 0 is the token and index 1 the type name; a missing or unknown type name makes
		// valueOf throw IllegalArgumentException.
		Token_pakietu = getField( 0 );
		Typ_pakietu = TFROBPacket.PACKET_TYPE.valueOf( getField( 1 ) );
	}

	public AFROBData( String tokenPakietu, TFROBPacket.PACKET_TYPE packetType ) {
		this.Token_pakietu = tokenPakietu;
		this.Typ_pakietu = packetType;
		this.Pola = new ArrayList<>();
	}

	protected abstract void buildPacket();

	public String getTokenPakietu() {
		return Token_pakietu;
	}

	public TFROBPacket.PACKET_TYPE getTypPakietu() {
		return Typ_pakietu;
	}

	/**
	 * Builds only while the list is empty, so a received packet returns its list as received, and
	 * setters called after the first build are not reflected.
	 */
	public List<String> getFields() {
		if ( Pola.size() == 0 )
			buildPacket();
		return Pola;
	}

	protected void addHeader() {
		Pola.clear();
		Pola.add( Token_pakietu );
		Pola.add( Typ_pakietu.toString() );
	}

	protected void addField( String field ) {
		Pola.add( field );
	}

	/**
	 * An index past the end yields an empty string instead of an exception.
	 */
	protected String getField( int index ) {
		String result = "";
		try {
			result = Pola.get( index );
		} catch ( Exception ex ) {
			//Wyjątki ignorowane
		}
		return result;
	}

	private String Token_pakietu;
	private TFROBPacket.PACKET_TYPE Typ_pakietu;
	private List<String> Pola;
}

/*
 * Holds a T2 frame with five string fields: WersjaProtokolu, Producent, Typ,
 * IdentyfikatorUrzadzenia and DodatkoweAtrybuty. The list constructor copies positions 2 to 6 into
 * them, and buildPacket writes the header followed by the same fields in the same order, so both
 * lists must change together. The no-argument constructor takes a new token and the T2 type for an
 * outgoing packet.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataT2
extends AFROBData {
	private String WersjaProtokolu = "";
	private String Producent = "";
	private String Typ = "";
	private String IdentyfikatorUrzadzenia = "";
	private String DodatkoweAtrybuty = "";

	public TFROBDataT2() {
		super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.T2);
	}

	public TFROBDataT2(List<String> sections) {
		super(sections);
		// Position 2 is the first payload position in each packet class here. In this class, for
		// example, position 5 maps to IdentyfikatorUrzadzenia and position 6 to DodatkoweAtrybuty.
		this.WersjaProtokolu = getField(2);
		this.Producent = getField(3);
		this.Typ = getField(4);
		this.IdentyfikatorUrzadzenia = getField(5);
		this.DodatkoweAtrybuty = getField(6);
	}

	/**
	 * Each addField here must sit at the same place in the sequence as its getField index in the
	 * list constructor.
	 */
	protected void buildPacket() {
		addHeader();
		addField(this.WersjaProtokolu);
		addField(this.Producent);
		addField(this.Typ);
		addField(this.IdentyfikatorUrzadzenia);
		addField(this.DodatkoweAtrybuty);
	}

	public String getWersjaProtokolu() {
		return this.WersjaProtokolu;
	}

	public void setWersjaProtokolu(String value) {
		this.WersjaProtokolu = value;
	}

	public String getProducent() {
		return this.Producent;
	}

	public void setProducent(String value) {
		this.Producent = value;
	}

	public String getTyp() {
		return this.Typ;
	}

	public void setTyp(String value) {
		this.Typ = value;
	}

	public String getIdentyfikatorUrzadzenia() {
		return this.IdentyfikatorUrzadzenia;
	}

	public void setIdentyfikatorUrzadzenia(String value) {
		this.IdentyfikatorUrzadzenia = value;
	}

	public String getDodatkoweAtrybuty() {
		return this.DodatkoweAtrybuty;
	}

	public void setDodatkoweAtrybuty(String value) {
		this.DodatkoweAtrybuty = value;
	}

	/**
	 * Prints the token, the type and all five fields as they are, for logging.
	 */
	public String toString() {
		return "TFROBDataT2 [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getWersjaProtokolu()=" + getWersjaProtokolu() + ", getProducent()=" + getProducent() + ", getTyp()=" + getTyp() + ", getIdentyfikatorUrzadzenia()=" + getIdentyfikatorUrzadzenia() + ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty() + "]";
	}
}

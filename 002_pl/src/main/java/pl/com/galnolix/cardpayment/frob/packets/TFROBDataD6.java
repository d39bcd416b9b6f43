package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

/**
 * Komenda D6
 * <p>
 * Parametry wejściowe:
 * <ol>
 * <li>Porcja danych do druku(Encoded)</li>
 * <li>Dodatkowe atrybuty(Encoded),</li>
 * </ol>
 * </p>
 * 
 */
public class TFROBDataD6 extends AFROBData {

	/**
	 * Both values are sent as the payload of a D6 packet, in the order they are declared here.
	 */
	private String PorcjaDanychDoDruku;
	private String DodatkoweAtrybuty;

	/**
	 * Komenda D6
	 * <p>
	 * Parametry wejściowe:
	 * <ol>
	 * <li>Porcja danych do druku(Encoded)</li>
	 * <li>Dodatkowe atrybuty(Encoded),</li>
	 * </ol>
	 * </p>
	 * 
	 */
	public TFROBDataD6() {
		// Each new outgoing packet gets a freshly generated token along with the fixed D6 type.
		super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.D6);

		// Fields start as empty strings rather than null, so a packet built without setters still
		// writes every field.
		PorcjaDanychDoDruku = "";
		DodatkoweAtrybuty = "";
	}

	/**
	 * Parses a received D6 packet. The payload starts at index 2, after the header fields read by
	 * the superclass.
	 */
	public TFROBDataD6(List<String> rawfields) {
		super(rawfields);

		// These indices must match the order of addField in buildPacket, or a built packet would
		// not parse back into the same fields.
		PorcjaDanychDoDruku = getField(2);
		DodatkoweAtrybuty = getField(3);
	}

	@Override
	protected void buildPacket() {
		// The header comes before the payload, which is why parsing starts at field 2.
		addHeader();

		addField(PorcjaDanychDoDruku);
		addField(DodatkoweAtrybuty);
	}

	/**
	 * @return Porcja danych do druku(Encoded).
	 */
	public String getPorcjaDanychDoDruku() {
		return PorcjaDanychDoDruku;
	}

	/**
	 * @param PorcjaDanychDoDruku
	 *            Porcja danych do druku(Encoded).
	 */
	public void setPorcjaDanychDoDruku(String PorcjaDanychDoDruku) {
		this.PorcjaDanychDoDruku = PorcjaDanychDoDruku;
	}

	/**
	 * @return Dodatkowe atrybuty(Encoded).
	 */
	public String getDodatkoweAtrybuty() {
		return DodatkoweAtrybuty;
	}

	/**
	 * @param DodatkoweAtrybuty
	 *            Dodatkowe atrybuty(Encoded).
	 */
	public void setDodatkoweAtrybuty(String DodatkoweAtrybuty) {
		this.DodatkoweAtrybuty = DodatkoweAtrybuty;
	}

	@Override
	public String toString() {
		return "TFROBDataD6 [getTokenPakietu()=" + getTokenPakietu()
				+ ", getTypPakietu()=" + getTypPakietu()
				+ ", getPorcjaDanychDoDruku()=" + getPorcjaDanychDoDruku()
				+ ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty() + "]";
	}

}

package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

/**
 * Komenda DD
 * <p>
 * Parametry wejściowe:
 * <ol>
 * <li>Porcja danych do druku(Encoded)</li>
 * <li>Dodatkowe atrybuty(Encoded),</li>
 * </ol>
 * </p>
 * 
 */
public class TFROBDataDD extends AFROBData {

	/**
	 * Payload of DD: a chunk of print data and the attributes. The layout is the same as D6, but
	 * the packet type differs.
	 */
	private String PorcjaDanychDoDruku;
	private String DodatkoweAtrybuty;

	/**
	 * Komenda DD
	 * <p>
	 * Parametry wejściowe:
	 * <ol>
	 * <li>Porcja danych do druku(Encoded)</li>
	 * <li>Dodatkowe atrybuty(Encoded),</li>
	 * </ol>
	 * </p>
	 * 
	 */
	public TFROBDataDD() {
		// A new DD gets a freshly generated token.
		super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.DD);

		// Empty defaults mean both fields are always written.
		PorcjaDanychDoDruku = "";
		DodatkoweAtrybuty = "";
	}

	public TFROBDataDD(List<String> rawfields) {
		super(rawfields);

		// The payload starts at index 2 and must stay in step with buildPacket.
		PorcjaDanychDoDruku = getField(2);
		DodatkoweAtrybuty = getField(3);
	}

	@Override
	protected void buildPacket() {
		// The header comes first, so the two fields land at indices 2 and 3.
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
		return "TFROBDataDD [getTokenPakietu()=" + getTokenPakietu()
				+ ", getTypPakietu()=" + getTypPakietu()
				+ ", getPorcjaDanychDoDruku()=" + getPorcjaDanychDoDruku()
				+ ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty() + "]";
	}

}

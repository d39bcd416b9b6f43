package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

/**
 * Komenda D9
 * <p>
 * Parametry wejściowe:
 * <ol>
 * <li>Identyfikator grafiki(Encoded)</li>
 * <li>Indeks pakietu(Encoded)</li>
 * <li>Dane grafiki – porcja(Encoded)</li>
 * <li>Dodatkowe atrybuty(Encoded)</li>
 * </ol>
 * </p>
 * 
 */
public class TFROBDataD9 extends AFROBData {

 /**
  * Payload of D9: graphic id, packet index, a chunk of graphic data, and the attributes.
  */
 private String IdGrafiki;
 private String IndeksPakietu;
 private String DaneGrafiki;
 private String DodatkoweAtrybuty;

	/**
	 * Komenda D9
	 * <p>
	 * Parametry wejściowe:
	 * <ol>
	 * <li>Identyfikator grafiki(Encoded)</li>
	 * <li>Indeks pakietu(Encoded)</li>
	 * <li>Dane grafiki – porcja(Encoded)</li>
	 * <li>Dodatkowe atrybuty(Encoded)</li>
	 * </ol>
	 * </p>
	 * 
	 */
	public TFROBDataD9() {
		// A new D9 gets its own generated token.
		super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.D9);

		// All four fields start empty, so an unset field still occupies its slot in the packet.
		IdGrafiki = "";
		IndeksPakietu = "";
		DaneGrafiki = "";
		DodatkoweAtrybuty = "";
	}

	/**
	 * Parses a received D9 packet. Fields 2 to 5 map to the four values in the same order
	 * buildPacket writes them.
	 */
	public TFROBDataD9(List<String> rawfields) {
		super(rawfields);

		IdGrafiki = getField(2);
		// The packet index stays a string, and nothing here parses or checks its range.
		IndeksPakietu = getField(3);
		DaneGrafiki = getField(4);
		DodatkoweAtrybuty = getField(5);
	}

	@Override
	protected void buildPacket() {
		// The header comes before the payload. Reordering these addField calls would break parsing
		// through the rawfields constructor.
		addHeader();

		addField(IdGrafiki);
		addField(IndeksPakietu);
		addField(DaneGrafiki);
		addField(DodatkoweAtrybuty);
	}

	/**
	 * @return Identyfikator grafiki(Encoded).
	 */
	public String getIdGrafiki() {
		return IdGrafiki;
	}

	/**
	 * @param IdGrafiki
	 *            Identyfikator grafiki(Encoded).
	 */
	public void setIdGrafiki(String IdGrafiki) {
		this.IdGrafiki = IdGrafiki;
	}

	/**
	 * @return Indeks pakietu(Encoded).
	 */
	public String getIndeksPakietu() {
		return IndeksPakietu;
	}

	/**
	 * @param IndeksPakietu
	 *            Indeks pakietu(Encoded).
	 */
	public void setIndeksPakietu(String IndeksPakietu) {
		this.IndeksPakietu = IndeksPakietu;
	}

	/**
	 * @return Dane grafiki – porcja(Encoded).
	 */
	public String getDaneGrafiki() {
		return DaneGrafiki;
	}

	/**
	 * @param DaneGrafiki
	 *            Dane grafiki – porcja(Encoded).
	 */
	public void setDaneGrafiki(String DaneGrafiki) {
		this.DaneGrafiki = DaneGrafiki;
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
		return "TFROBDataD9 [getTokenPakietu()=" + getTokenPakietu()
				+ ", getTypPakietu()=" + getTypPakietu() + ", getIdGrafiki()="
				+ getIdGrafiki() + ", getIndeksPakietu()=" + getIndeksPakietu()
				+ ", getDaneGrafiki()=" + getDaneGrafiki()
				+ ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty() + "]";
	}

}

package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

/**
 * Komenda D7
 * <p>
 * Parametry wejściowe:
 * <ol>
 * <li>Identyfikator grafiki(Encoded)</li>
 * <li>Dodatkowe atrybuty(Encoded),</li>
 * </ol>
 * </p>
 * 
 */
public class TFROBDataD7 extends AFROBData {

 /**
  * Payload of a D7 packet: a graphic identifier followed by the additional attributes.
  */
 private String IdGrafiki;
 private String DodatkoweAtrybuty;

	/**
	 * Komenda D7
	 * <p>
	 * Parametry wejściowe:
	 * <ol>
	 * <li>Identyfikator grafiki(Encoded)</li>
	 * <li>Dodatkowe atrybuty(Encoded),</li>
	 * </ol>
	 * </p>
	 * 
	 */
	public TFROBDataD7() {
		// A new token is generated for every D7 created locally.
		super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.D7);

		// Empty defaults mean buildPacket never sees null unless a setter passes one.
		IdGrafiki = "";
		DodatkoweAtrybuty = "";
	}

	public TFROBDataD7(List<String> rawfields) {
		super(rawfields);

		// The payload starts at index 2, and this order mirrors buildPacket.
		IdGrafiki = getField(2);
		DodatkoweAtrybuty = getField(3);
	}

	@Override
	protected void buildPacket() {
		// The header must be written first, because the receiving side reads the payload from
		// field 2 onward.
		addHeader();

		addField(IdGrafiki);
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
		return "TFROBDataD7 [getTokenPakietu()=" + getTokenPakietu()
				+ ", getTypPakietu()=" + getTypPakietu() + ", getIdGrafiki()="
				+ getIdGrafiki() + ", getDodatkoweAtrybuty()="
				+ getDodatkoweAtrybuty() + "]";
	}

}

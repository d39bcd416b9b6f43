package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

/**
 * Komenda DA
 * <p>
 * Parametry wejściowe:
 * <ol>
 * <li>Identyfikator grafiki(Encoded)</li>
 * <li>Dodatkowe atrybuty(Encoded),</li>
 * </ol>
 * </p>
 * 
 */
public class TFROBDataDA extends AFROBData {

 /**
  * Payload of DA: graphic identifier and attributes.
  */
 private String IdGrafiki;
 private String DodatkoweAtrybuty;

	/**
	 * Komenda DA
	 * <p>
	 * Parametry wejściowe:
	 * <ol>
	 * <li>Identyfikator grafiki(Encoded)</li>
	 * <li>Dodatkowe atrybuty(Encoded),</li>
	 * </ol>
	 * </p>
	 * 
	 */
	public TFROBDataDA() {
		// A new DA gets a freshly generated token.
		super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.DA);

		// Empty defaults keep both slots present in an unset packet.
		IdGrafiki = "";
		DodatkoweAtrybuty = "";
	}

	public TFROBDataDA(List<String> rawfields) {
		super(rawfields);

		// Indices 2 and 3 follow the header and mirror the order in buildPacket.
		IdGrafiki = getField(2);
		DodatkoweAtrybuty = getField(3);
	}

	@Override
	protected void buildPacket() {
		// The header first, then the payload in field order.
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
		return "TFROBDataDA [getTokenPakietu()=" + getTokenPakietu()
				+ ", getTypPakietu()=" + getTypPakietu() + ", getIdGrafiki()="
				+ getIdGrafiki() + ", getDodatkoweAtrybuty()="
				+ getDodatkoweAtrybuty() + "]";
	}

}

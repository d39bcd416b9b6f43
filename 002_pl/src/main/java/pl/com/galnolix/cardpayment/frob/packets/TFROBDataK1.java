package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

/**
 * Komenda K1
 * <p>
 * Parametry wejściowe:
 * <ol>
 * <li>Dodatkowe atrybuty(Encoded),</li>
 * </ol>
 * </p>
 * 
 */
public class TFROBDataK1 extends AFROBData {

	/**
	 * The only payload field of K1, sent at index 2.
	 */
	private String DodatkoweAtrybuty;

	/**
	 * Komenda K1
	 * <p>
	 * Parametry wejściowe:
	 * <ol>
	 * <li>Dodatkowe atrybuty(Encoded),</li>
	 * </ol>
	 * </p>
	 * 
	 */
	public TFROBDataK1() {
		// A new K1 gets a freshly generated token.
		super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.K1);

		// An empty default means the single field is still written.
		DodatkoweAtrybuty = "";
	}

	public TFROBDataK1(List<String> rawfields) {
		super(rawfields);

		// The only payload field sits right after the header, at index 2.
		DodatkoweAtrybuty = getField(2);
	}

	@Override
	protected void buildPacket() {
		// The header is followed by just the attributes.
		addHeader();

		addField(DodatkoweAtrybuty);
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
		return "TFROBDataK1 [getTokenPakietu()=" + getTokenPakietu()
				+ ", getTypPakietu()=" + getTypPakietu()
				+ ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty() + "]";
	}

}

package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

/**
 * Komenda D8
 * <p>
 * Parametry wejściowe:
 * <ol>
 * <li>Wynik w postaci '1' dla sukcesu lub '0' dla błędu(Encoded)</li>
 * <li>Skrót grafiki(Encoded)</li>
 * <li>Dodatkowe atrybuty(Encoded)</li>
 * </ol>
 * </p>
 * 
 */
public class TFROBDataD8 extends AFROBData {

 /**
  * Payload of D8: the result flag, the graphic digest and the attributes, in that order.
  */
 private String Wynik;
 private String SkrotGrafiki;
 private String DodatkoweAtrybuty;

	/**
	 * Komenda D8
	 * <p>
	 * Parametry wejściowe:
	 * <ol>
	 * <li>Wynik w postaci '1' dla sukcesu lub '0' dla błędu(Encoded)</li>
	 * <li>Skrót grafiki(Encoded)</li>
	 * <li>Dodatkowe atrybuty(Encoded)</li>
	 * </ol>
	 * </p>
	 * 
	 */
	public TFROBDataD8() {
		// A new D8 always gets a freshly generated token.
		super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.D8);

		// Every field defaults to an empty string, so a D8 built straight after construction sends
		// three empty fields.
		Wynik = "";
		SkrotGrafiki = "";
		DodatkoweAtrybuty = "";
	}

	/**
	 * Reads a received D8 packet. Indices 2 to 4 must match the addField order in buildPacket.
	 */
	public TFROBDataD8(List<String> rawfields) {
		super(rawfields);

		// The result is kept as the raw string, and nothing here checks for '1' or '0'.
		Wynik = getField(2);
		SkrotGrafiki = getField(3);
		DodatkoweAtrybuty = getField(4);
	}

	@Override
	protected void buildPacket() {
		// The header comes first, so the three payload fields land at indices 2, 3 and 4.
		addHeader();

		addField(Wynik);
		addField(SkrotGrafiki);
		addField(DodatkoweAtrybuty);
	}

	/**
	 * @return Wynik w postaci '1' dla sukcesu lub '0' dla błędu(Encoded).
	 */
	public String getWynik() {
		return Wynik;
	}

	/**
	 * @param Wynik
	 *            Wynik w postaci '1' dla sukcesu lub '0' dla błędu(Encoded).
	 */
	public void setWynik(String Wynik) {
		this.Wynik = Wynik;
	}

	/**
	 * @return Skrót grafiki(Encoded).
	 */
	public String getSkrotGrafiki() {
		return SkrotGrafiki;
	}

	/**
	 * @param SkrotGrafiki
	 *            Skrót grafiki(Encoded).
	 */
	public void setSkrotGrafiki(String SkrotGrafiki) {
		this.SkrotGrafiki = SkrotGrafiki;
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
		return "TFROBDataD8 [getTokenPakietu()=" + getTokenPakietu()
				+ ", getTypPakietu()=" + getTypPakietu() + ", getWynik()="
				+ getWynik() + ", getSkrotGrafiki()=" + getSkrotGrafiki()
				+ ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty() + "]";
	}

}

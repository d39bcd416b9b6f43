package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

/**
 * Komenda K0
 * <p>
 * Parametry wejściowe:
 * <ol>
 * <li>Wynik w postaci '1' dla sukcesu lub '0' dla błędu(Encoded)</li>
 * <li>Wartość wyjściowa(Encoded)</li>
 * <li>Dodatkowe atrybuty(Encoded)</li>
 * </ol>
 * </p>
 * 
 */
public class TFROBDataK0 extends AFROBData {

 /**
  * Payload of K0: the result flag, the output value and the attributes.
  */
 private String Wynik;
 private String WartoscWyjsciowa;
 private String DodatkoweAtrybuty;

	/**
	 * Komenda K0
	 * <p>
	 * Parametry wejściowe:
	 * <ol>
	 * <li>Wynik w postaci '1' dla sukcesu lub '0' dla błędu(Encoded)</li>
	 * <li>Wartość wyjściowa(Encoded)</li>
	 * <li>Dodatkowe atrybuty(Encoded)</li>
	 * </ol>
	 * </p>
	 * 
	 */
	public TFROBDataK0() {
		// Without a token argument, a new token is generated.
		super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.K0);

		Wynik = "";
		WartoscWyjsciowa = "";
		DodatkoweAtrybuty = "";
	}

	/**
	 * Komenda K0 z podanym tokenem pakietu.
	 * 
	 * @param token
	 *            token pakietu.
	 */
	public TFROBDataK0(String token) {
		// Uses the given token instead of generating one, so this K0 carries the caller's token.
		super(token, TFROBPacket.PACKET_TYPE.K0);

		// The fields start empty just as in the no-argument constructor.
		Wynik = "";
		WartoscWyjsciowa = "";
		DodatkoweAtrybuty = "";
	}

	/**
	 * Parses a received K0 packet. Indices 2 to 4 mirror buildPacket.
	 */
	public TFROBDataK0(List<String> rawfields) {
		super(rawfields);

		// The result stays a raw string, and nothing here checks for '1' or '0'.
		Wynik = getField(2);
		WartoscWyjsciowa = getField(3);
		DodatkoweAtrybuty = getField(4);
	}

	@Override
	protected void buildPacket() {
		// The header comes first, then the result, the output value and the attributes.
		addHeader();

		addField(Wynik);
		addField(WartoscWyjsciowa);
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
	 * @return Wartość wyjściowa(Encoded).
	 */
	public String getWartoscWyjsciowa() {
		return WartoscWyjsciowa;
	}

	/**
	 * @param WartoscWyjsciowa
	 *            Wartość wyjściowa(Encoded).
	 */
	public void setWartoscWyjsciowa(String WartoscWyjsciowa) {
		this.WartoscWyjsciowa = WartoscWyjsciowa;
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
		return "TFROBDataK0 [getTokenPakietu()=" + getTokenPakietu()
				+ ", getTypPakietu()=" + getTypPakietu() + ", getWynik()="
				+ getWynik() + ", getWartoscWyjsciowa()="
				+ getWartoscWyjsciowa() + ", getDodatkoweAtrybuty()="
				+ getDodatkoweAtrybuty() + "]";
	}

}

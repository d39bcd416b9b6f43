/*
 * Holds the state, message and extra-attributes text of an I1 packet, either blank with a freshly
 * generated token or read from raw fields 2 to 4. buildPacket writes them after the header in that
 * same order. getProgressMessage maps the numeric state to a Polish status line and lets a
 * non-empty message from the packet replace it.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Komenda I1
 * <p>
 * Parametry wejściowe:
 * <ol>
 * <li>Stan(Encoded)</li>
 * <li>Komunikat(Encoded)</li>
 * <li>Dodatkowe atrybuty(Encoded)</li>
 * </ol>
 * </p>
 * 
 */
public class TFROBDataI1 extends AFROBData {

	/**
	 * Numeric state code kept as text; only getProgressMessage interprets it.
	 */
	private String Stan;
	private String Komunikat;
	private String DodatkoweAtrybuty;

	/**
	 * Komenda I1
	 * <p>
	 * Parametry wejściowe:
	 * <ol>
	 * <li>Stan(Encoded)</li>
	 * <li>Komunikat(Encoded)</li>
	 * <li>Dodatkowe atrybuty(Encoded)</li>
	 * </ol>
	 * </p>
	 * 
	 */
	public TFROBDataI1() {
		super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.I1);

		// Empty strings rather than null, so getProgressMessage can call length() on Komunikat of
		// a freshly built packet.
		Stan = "";
		Komunikat = "";
		DodatkoweAtrybuty = "";
	}

	public TFROBDataI1(List<String> rawfields) {
		super(rawfields);

		// Indexes 2 to 4 must match the order buildPacket adds these fields after the header, or a
		// parsed packet would come back with its fields swapped.
		Stan = getField(2);
		Komunikat = getField(3);
		DodatkoweAtrybuty = getField(4);
	}

	@Override
	protected void buildPacket() {
		addHeader();

		addField(Stan);
		addField(Komunikat);
		addField(DodatkoweAtrybuty);
	}

	/**
	 * @return Stan(Encoded).
	 */
	public String getStan() {
		return Stan;
	}

	/**
	 * @param Stan
	 *            Stan(Encoded).
	 */
	public void setStan(String Stan) {
		this.Stan = Stan;
	}

	/**
	 * @return Komunikat(Encoded).
	 */
	public String getKomunikat() {
		return Komunikat;
	}

	/**
	 * @param Komunikat
	 *            Komunikat(Encoded).
	 */
	public void setKomunikat(String Komunikat) {
		this.Komunikat = Komunikat;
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

	/**
	 * @return Opis stanu; niepusty komunikat z pakietu ma pierwszeństwo.
	 */
	public String getProgressMessage() {
		String pomStr = "";

		// -1 is given as the fallback value for strToIntDef; no case matches -1, so it reaches the
		// default text.
		switch (TTools.strToIntDef(Stan, -1)) {
		case 20:
			pomStr = "Oczekiwanie na dane karty płatniczej";
			break;
		case 30:
			pomStr = "Sprawdzanie zgodności numeru karty";
			break;
		case 40:
			pomStr = "Oczekiwanie na identyfikator sprzedawcy";
			break;
		case 50:
			pomStr = "Weryfikacja hasła Szefa";
			break;
		case 60:
			pomStr = "Oczekiwanie na wprowadzenie kwoty transakcji";
			break;
		case 70:
			pomStr = "Oczekiwanie na poprzednią kwotę transakcji";
			break;
		// Case order has no effect in a switch, so 65 placed after 70 still matches only 65.
		case 65:
			pomStr = "Oczekiwanie na wprowadzenie kwoty cashback";
			break;
		case 80:
			pomStr = "Oczekiwanie na poprzedni kod autoryzacji";
			break;
		case 90:
			pomStr = "Oczekiwanie na wprowadzenie kodu PIN";
			break;
		case 100:
			pomStr = "Łączenie z hostem autoryzacyjnym";
			break;
		case 101:
			pomStr = "Łączenie z hostem autoryzacyjnym – próba 2";
			break;
		case 102:
			pomStr = "Łączenie z hostem autoryzacyjnym – próba 3";
			break;
		case 110:
			pomStr = "Autoryzacja głosowa 120 Sprawdzanie podpisu klienta";
			break;
		case 130:
			pomStr = "Sprawdzanie tożsamości klienta";
			break;
		case 140:
			pomStr = "Drukowanie potwierdzenia (pozytywna autoryzacja)";
			break;
		case 155:
			pomStr = "Drukowanie kopii potwierdzenia 150 Drukowanie potwierdzenia (odmowa lub błąd)";
			break;
		case 180:
			pomStr = "Unieważnienie bieżącej transakcji 190 Drukowanie potwierdzenia unieważnienia";
			break;
		// 1000 yields the same text as the default branch.
		case 1000:
			pomStr = "Przetwarzanie";
			break;
		default:
			pomStr = "Przetwarzanie";
		}

		// The packet's own message wins whenever it is non-empty: Stan "90" with an empty
		// Komunikat gives the PIN prompt, while Stan "90" with Komunikat "Włóż kartę" returns
		// "Włóż kartę".
		if (Komunikat.length() > 0)
			pomStr = Komunikat;

		return pomStr;
	}

	@Override
	public String toString() {
		return "TFROBDataI1 [getTokenPakietu()=" + getTokenPakietu()
				+ ", getTypPakietu()=" + getTypPakietu() + ", getStan()="
				+ getStan() + ", getKomunikat()=" + getKomunikat()
				+ ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty() + "]";
	}

}

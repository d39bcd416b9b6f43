package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

/**
 * Komenda K4
 * <p>
 * Parametry wejściowe:
 * <ol>
 * <li>Timeout - maksymalny czas oczekiwania(Encoded)</li>
 * <li>Pytanie(Encoded)</li>
 * <li>Odpowiedź 1(Encoded)</li>
 * <li>Odpowiedź 2(Encoded)</li>
 * <li>Dodatkowe atrybuty(Encoded),</li>
 * </ol>
 * </p>
 * 
 */
public class TFROBDataK4 extends AFROBData {

	/**
	 * Payload of K4: timeout, the question, two answers, and the attributes.
	 */
	private String Timeout;
	private String Pytanie;
	private String Odpowiedz1;
	private String Odpowiedz2;
	private String DodatkoweAtrybuty;

	/**
	 * Komenda K4
	 * <p>
	 * Parametry wejściowe:
	 * <ol>
	 * <li>Timeout - maksymalny czas oczekiwania(Encoded)</li>
	 * <li>Pytanie(Encoded)</li>
	 * <li>Odpowiedź 1(Encoded)</li>
	 * <li>Odpowiedź 2(Encoded)</li>
	 * <li>Dodatkowe atrybuty(Encoded),</li>
	 * </ol>
	 * </p>
	 * 
	 */
	public TFROBDataK4() {
		// A new K4 gets a freshly generated token.
		super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.K4);

		// All five fields start empty, so every slot is present in the built packet.
		Timeout = "";
		Pytanie = "";
		Odpowiedz1 = "";
		Odpowiedz2 = "";
		DodatkoweAtrybuty = "";
	}

	/**
	 * Parses a received K4 packet. Indices 2 to 6 map to the fields in the order buildPacket
	 * writes them.
	 */
	public TFROBDataK4(List<String> rawfields) {
		super(rawfields);

		// The timeout stays an unparsed string here.
		Timeout = getField(2);
		Pytanie = getField(3);
		Odpowiedz1 = getField(4);
		Odpowiedz2 = getField(5);
		DodatkoweAtrybuty = getField(6);
	}

	@Override
	protected void buildPacket() {
		// The header comes first, then the five fields, in the same order the rawfields
		// constructor reads them.
		addHeader();

		addField(Timeout);
		addField(Pytanie);
		addField(Odpowiedz1);
		addField(Odpowiedz2);
		addField(DodatkoweAtrybuty);
	}

	/**
	 * @return Timeout - maksymalny czas oczekiwania(Encoded).
	 */
	public String getTimeout() {
		return Timeout;
	}

	/**
	 * @param Timeout
	 *            Timeout - maksymalny czas oczekiwania(Encoded).
	 */
	public void setTimeout(String Timeout) {
		this.Timeout = Timeout;
	}

	/**
	 * @return Pytanie(Encoded).
	 */
	public String getPytanie() {
		return Pytanie;
	}

	/**
	 * @param Pytanie
	 *            Pytanie(Encoded).
	 */
	public void setPytanie(String Pytanie) {
		this.Pytanie = Pytanie;
	}

	/**
	 * @return Odpowiedź 1(Encoded).
	 */
	public String getOdpowiedz1() {
		return Odpowiedz1;
	}

	/**
	 * @param Odpowiedz1
	 *            Odpowiedź 1(Encoded).
	 */
	public void setOdpowiedz1(String Odpowiedz1) {
		this.Odpowiedz1 = Odpowiedz1;
	}

	/**
	 * @return Odpowiedź 2(Encoded).
	 */
	public String getOdpowiedz2() {
		return Odpowiedz2;
	}

	/**
	 * @param Odpowiedz2
	 *            Odpowiedź 2(Encoded).
	 */
	public void setOdpowiedz2(String Odpowiedz2) {
		this.Odpowiedz2 = Odpowiedz2;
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
		return "TFROBDataK4 [getTokenPakietu()=" + getTokenPakietu()
				+ ", getTypPakietu()=" + getTypPakietu() + ", getTimeout()="
				+ getTimeout() + ", getPytanie()=" + getPytanie()
				+ ", getOdpowiedz1()=" + getOdpowiedz1() + ", getOdpowiedz2()="
				+ getOdpowiedz2() + ", getDodatkoweAtrybuty()="
				+ getDodatkoweAtrybuty() + "]";
	}

}

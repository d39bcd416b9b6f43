package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

/**
 * Komenda K3
 * <p>
 * Parametry wejściowe:
 * <ol>
 * <li>Timeout - maksymalny czas oczekiwania(Encoded)</li>
 * <li>Zakończenie przez klawisze(Encoded)</li>
 * <li>Tekst do wyświetlenia(Encoded)</li>
 * <li>Dodatkowe atrybuty(Encoded),</li>
 * </ol>
 * </p>
 * 
 */
public class TFROBDataK3 extends AFROBData {

	/**
	 * Payload of K3: timeout, terminating keys, the text to display, and the attributes.
	 */
	private String Timeout;
	private String ZakonczeniePrzezKlawisze;
	private String TekstDoWyswietlenia;
	private String DodatkoweAtrybuty;

	/**
	 * Komenda K3
	 * <p>
	 * Parametry wejściowe:
	 * <ol>
	 * <li>Timeout - maksymalny czas oczekiwania(Encoded)</li>
	 * <li>Zakończenie przez klawisze(Encoded)</li>
	 * <li>Tekst do wyświetlenia(Encoded)</li>
	 * <li>Dodatkowe atrybuty(Encoded),</li>
	 * </ol>
	 * </p>
	 * 
	 */
	public TFROBDataK3() {
		// A new K3 gets a freshly generated token.
		super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.K3);

		// All fields start empty, so each of the four slots is always sent.
		Timeout = "";
		ZakonczeniePrzezKlawisze = "";
		TekstDoWyswietlenia = "";
		DodatkoweAtrybuty = "";
	}

	/**
	 * Parses a received K3 packet. Indices 2 to 5 follow the addField order below.
	 */
	public TFROBDataK3(List<String> rawfields) {
		super(rawfields);

		// The timeout is kept as a string, and nothing here parses it or checks its range.
		Timeout = getField(2);
		ZakonczeniePrzezKlawisze = getField(3);
		TekstDoWyswietlenia = getField(4);
		DodatkoweAtrybuty = getField(5);
	}

	@Override
	protected void buildPacket() {
		// The header comes first. Changing the order of these four fields would break the
		// rawfields constructor.
		addHeader();

		addField(Timeout);
		addField(ZakonczeniePrzezKlawisze);
		addField(TekstDoWyswietlenia);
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
	 *            maksymalny czas oczekiwania(Encoded).
	 */
	public void setTimeout(String Timeout) {
		this.Timeout = Timeout;
	}

	/**
	 * @return Zakończenie przez klawisze(Encoded).
	 */
	public String getZakonczeniePrzezKlawisze() {
		return ZakonczeniePrzezKlawisze;
	}

	/**
	 * @param ZakonczeniePrzezKlawisze
	 *            Zakończenie przez klawisze(Encoded).
	 */
	public void setZakonczeniePrzezKlawisze(String ZakonczeniePrzezKlawisze) {
		this.ZakonczeniePrzezKlawisze = ZakonczeniePrzezKlawisze;
	}

	/**
	 * @return Tekst do wyświetlenia(Encoded).
	 */
	public String getTekstDoWyswietlenia() {
		return TekstDoWyswietlenia;
	}

	/**
	 * @param TekstDoWyswietlenia
	 *            Tekst do wyświetlenia(Encoded).
	 */
	public void setTekstDoWyswietlenia(String TekstDoWyswietlenia) {
		this.TekstDoWyswietlenia = TekstDoWyswietlenia;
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
		return "TFROBDataK3 [getTokenPakietu()=" + getTokenPakietu()
				+ ", getTypPakietu()=" + getTypPakietu() + ", getTimeout()="
				+ getTimeout() + ", getZakonczeniePrzezKlawisze()="
				+ getZakonczeniePrzezKlawisze() + ", getTekstDoWyswietlenia()="
				+ getTekstDoWyswietlenia() + ", getDodatkoweAtrybuty()="
				+ getDodatkoweAtrybuty() + "]";
	}

}

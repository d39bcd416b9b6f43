package pl.com.galnolix.appserialinfo;

/**
 * Name and value of an entry in the serialization file that has no "_DataDemo" partner.
 */
public class TSerialProperty {
	private String locName;
	private String locValue;

	/**
	 * Konstruktor obiektu właściwości aplikacji
	 * 
	 * @param aName
	 *            identyfikator właściwości
	 * @param aValue
	 *            wartość
	 */
	public TSerialProperty(String aName, String aValue) {
		// Values are stored as given; no null check is made.
		locName = aName;
		locValue = aValue;
	}

	/**
	 * Metoda pozwala na odczytanie identyfikatora właściwości
	 * 
	 * @return identyfikator właściwości
	 */
	public String getName() {
		return locName;
	}

	/**
	 * Wartość właściwości
	 * 
	 * @return wartość
	 */
	public String getValue() {
		return locValue;
	}

}

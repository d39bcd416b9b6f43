/*
 * Checked exception that carries one EXCEPTION_TYPE constant and derives everything else from that
 * constant's name. getErrorHexCode cuts the hex code out of the name, getErrroDecCode parses that
 * text as base 16, and getErrorDescription maps the constant to a Polish message. The type is set
 * once by the constructor and never reassigned afterwards.
 */
package pl.com.galnolix.tango.engine;

/** Klasa obsluguje wyjatki gdy dane z panelu sa bledne.
 *
 */
public class ETangoDataProcessException extends Exception
{

	private static final long	serialVersionUID	= 1L;
	/**
	 * Must not be null: each getter reads it directly, so a null type makes getErrorHexCode,
	 * getErrroDecCode and the switch in getErrorDescription throw NullPointerException.
	 */
	private EXCEPTION_TYPE		type;

	/** Konstruuje nowy typ wyjatku typowy dla danych Tango.
	 * 
	 * @param type
	 */
	public ETangoDataProcessException(EXCEPTION_TYPE type)
	{
		// No message is given to Exception, so getMessage() returns null. The error is readable
		// only through the three getters below.
		this.type=type;
	}


	/** Metoda zwraca kod wyjatku w postaci Hex. <br>
	 * <b>UWAGA</b><br> Kod to czesc nazwy typu po prefiksie "EXCEPTION_".
	 *
	 * @return
	 */
	public String getErrorHexCode()
	{
		// Index 10 is the length of the "EXCEPTION_" prefix, so the remainder is the hex code. For
		// example, EXCEPTION_0A gives "0A" and EXCEPTION_31 gives "31". This relies on the enum
		// not overriding toString.
		return this.type.toString().substring(10);
	}


	/** Metoda zwraca kod błędu w postaci dec.
	 */
	public int getErrroDecCode()
	{
		// Parses the suffix as base 16. For example, "0A" becomes 10 and "31" becomes 49. Every
		// constant's suffix is two hex digits, so parsing cannot fail for the shown constants.
		return Integer.parseInt(this.getErrorHexCode(),16);
	}

	/**Zwraca opis wyjatku.
	 *
	 */
	public String getErrorDescription()
	{
		// Each constant of EXCEPTION_TYPE has its own case returning a fixed text.
		switch(this.type)
		{
			case EXCEPTION_01:
				return "Typ zadania niezgodny z typem pakietu startowego";

			case EXCEPTION_02:
				return "Błędny typ transmisji";

			case EXCEPTION_03:
				return "Błędne numery początkowy lub końcowy";

			case EXCEPTION_04:
				return "Napotkano znak nie reprezentujący cyfry";

			case EXCEPTION_05:
				return "Napotkano niedozwolony znak";

			case EXCEPTION_06:
				return "Urządzenie w trybie fiskalnym";

			case EXCEPTION_07:
				return "Liczba poza zakresem";

			case EXCEPTION_08:
				return "Pozycja do usunięcia nie istnieje";

			case EXCEPTION_09:
				return "Błędna stawka PTU";

			case EXCEPTION_0A:
				return "Błędny znak reprezentujący precyzję lub flagę";

			case EXCEPTION_0B:
				return "Błędny indeks tablicy HALO";

			case EXCEPTION_0C:
				return "Data lub czas formalnie niepoprawne";

			case EXCEPTION_0D:
				return "Błędny typ zadania lub transmisji w aktualnym trybie";

			case EXCEPTION_0E:
				return "Błąd wewnętrzny";

			case EXCEPTION_0F:
				return "Niezerowe totalizery sprzedaży";

			case EXCEPTION_10:
				return "Przekroczony limit 20 zmian stawek PTU";

			case EXCEPTION_11:
				return "Operacja niedostępna w aktualnym trybie pracy";

			// The enum has no constants for codes 12 or 24, so the cases jump from 11 to 13 and
			// later from 23 to 25.
			case EXCEPTION_13:
				return "Błędny typ zadania ";

			case EXCEPTION_14:
				return "Nie zaprogramowany numer unikatowy";

			case EXCEPTION_15:
				return "Zbyt duża liczba - maksymalna dopuszczalna kwota to 21474836,39";

			case EXCEPTION_16:
				return "Błąd zapisu do pamięci fiskalnej";

			case EXCEPTION_17:
				return "Brak papieru";

			case EXCEPTION_18:
				return "Baza PLU pełna";

			case EXCEPTION_19:
				return "Wzajemnie wykluczające się ustawienia flag opakowania, precyzji i połączenia tandemu";

			case EXCEPTION_1A:
				return "Błąd wagi";

			case EXCEPTION_1B:
				return "Błąd terminala płatniczego";

			case EXCEPTION_1C:
				return "Błąd modemu";

			case EXCEPTION_1D:
				return "Za dużo jednostek";

			case EXCEPTION_1E:
				return "Błędny indeks jednostki";

			case EXCEPTION_1F:
				return "Transakcja odrzucona";

			case EXCEPTION_20:
				return "Towar w polu tandem nie istnieje";

			case EXCEPTION_21:
				return "Błąd struktury bazy PLU";

			case EXCEPTION_22:
				return "Błąd sprzętowy pamięci";

			case EXCEPTION_23:
				return "Zbyt wiele połączeń / tandemów";

			case EXCEPTION_25:
				return "Nie zaprogramowany zegar lub błędne ustawienie czasu i daty modułu fiskalnego";

			case EXCEPTION_26:
				return "Błąd pamięci RAM modułu fiskalnego";

			case EXCEPTION_27:
				return "Zbyt wiele opakowań";

			case EXCEPTION_28:
				return "Identyczne stawki już zaprogramowane";

			case EXCEPTION_29:
				return "Rola użytkownika nie zdefiniowana";

			case EXCEPTION_2A:
				return "Numer wydruku jest mniejszy od najmniejszego bądź większy od największego numeru wydruku w buforze online";

			case EXCEPTION_2B:
				return "Bufor online pusty";

			case EXCEPTION_2C:
				return "Bufor online pełny";

			case EXCEPTION_2D:
				return "Wymagane logowanie";

			case EXCEPTION_2E:
				return "Błędna próba logowania";

			case EXCEPTION_2F:
				return "Bufor listy towarowej pełny";

			case EXCEPTION_30:
				return "Bufor kodów dowiązanych pełny";

			case EXCEPTION_31:
				return "Nie znaleziono listy towarowej";
		}
		// Every current constant returns from a case above, so this empty string is reached only
		// by a constant added to the enum without a matching case.
		return new String();

	}


	/**
	 * Each name must be "EXCEPTION_" followed by hex digits, because the getters parse the name. A
	 * new constant also needs a case in getErrorDescription, or its description is empty.
	 */
	public enum EXCEPTION_TYPE
	{
		EXCEPTION_01,
		EXCEPTION_02,
		EXCEPTION_03,
		EXCEPTION_04,
		EXCEPTION_05,
		EXCEPTION_06,
		EXCEPTION_07,
		EXCEPTION_08,
		EXCEPTION_09,
		EXCEPTION_0A,
		EXCEPTION_0B,
		EXCEPTION_0C,
		EXCEPTION_0D,
		EXCEPTION_0E,
		EXCEPTION_0F,
		EXCEPTION_10,
		EXCEPTION_11,
		EXCEPTION_13,
		EXCEPTION_14,
		EXCEPTION_15,
		EXCEPTION_16,
		EXCEPTION_17,
		EXCEPTION_18,
		EXCEPTION_19,
		EXCEPTION_1A,
		EXCEPTION_1B,
		EXCEPTION_1C,
		EXCEPTION_1D,
		EXCEPTION_1E,
		EXCEPTION_1F,
		EXCEPTION_20,
		EXCEPTION_21,
		EXCEPTION_22,
		EXCEPTION_23,
		EXCEPTION_25,
		EXCEPTION_26,
		EXCEPTION_27,
		EXCEPTION_28,
		EXCEPTION_29,
		EXCEPTION_2A,
		EXCEPTION_2B,
		EXCEPTION_2C,
		EXCEPTION_2D,
		EXCEPTION_2E,
		EXCEPTION_2F,
		EXCEPTION_30,
		EXCEPTION_31
	}

}

package pl.com.galnolix.monitoring;

import pl.com.galnolix.udr.UdrStruct;

/**
 * Definiuje typ dla monitoringu. Rodzaje typów wyznacza {@link EType}.
 * 
 *
 */
public interface IMonTypeDef {

	/**
	 * Zwraca identyfikator wartości przypisywany jeśli wartość jest definiowana
	 * i przechowywana przez źródło danych monitoringu. jeśli metoda zwraca
	 * wartość -1 to znaczy, że treść definiująca nadal nie została zapisana w
	 * źródle.
	 * 
	 * @return Identyfikator wartości.
	 */
	public abstract int getTypeId();

	/**
	 * Ustala identyfikator wartości typu.
	 * 
	 * @param id
	 *            Identyfikator wartości typu.
	 */
	public abstract void setTypeId(int id);

	/**
	 * Zwraca strukturę danych zawierającą dane jakie mają zostać zapamiętane w
	 * źródle danych monitoringu. Zapamiętywane są tylko te wartości zwracane
	 * przez wybrane metody interfejsu.
	 * 
	 * @return Struktura przechowująca dane.
	 */
	public abstract UdrStruct getTypeValue();

	/**
	 * Zwraca oznaczenie kategorii do jakiej należy przypisać dany typ. Jest on
	 * przydatny gdy wartości należy wyświetlać jako drzewo zgrupowane według
	 * kategorii. Jeśli wartość nie w jakiejkolwiek kategorii to może zwracać
	 * null.
	 * 
	 * @return Kategoria do której należy przypisać dany typ.
	 */
	public abstract String getTypeCategory();

	/**
	 * Zwraca rodzaj typu monitoringu.
	 * 
	 * @return Rodzaj typu monitoringu.
	 */
	public abstract EType getType();

	/**
	 * Zwraca zlokalizowaną wersję wartości typu. Zwracana wartość zależy od
	 * skonfigurowanego tłumaczenia.
	 * 
	 * @param type
	 *            Typ, do którego należy zlokalizować wartość.
	 * @return Przetłumaczona postać tekstowa wartości.
	 */
	public abstract String toLocalizedString(ELocalizedStringType type);

	/**
	 * Definiuje rodzaje zdefiniowanych typów.
	 * 
	 *
	 */
	public enum EType {

		/**
		 * Typ wskazujący na nome aplikacji.
		 */
		ApplType(1),

		/**
		 * Typ wskazujący na nazwę modułu aplikacji.
		 */
		ModuleType(2),

		/**
		 * Typ wskazujacy na operację wykonywaną w aplikacji.
		 */
		OperationType(3),

		/**
		 * Typ wskazujący tabelę bazdy danych na której nastąpiły modyfikacje.
		 */
		TableName(4),

		/**
		 * Typ wskazujący na wartości jakie mogą być zmieniane podczas zdarzeń
		 * w aplikacjach.
		 */
		ValChangeType(5);

		/**
		 * Identyfikator typu.
		 */
		private int typeId;

		/**
		 * Konstruktor. Tworzy element listy wyliczeniowej i ustala typ. Istnieje
		 * możliwość jawnego przekształcenia do postaci liczbowej.
		 * 
		 * @param typeId
		 *            Identyfikator przypisywany dla danego typu.
		 */
		EType(int typeId) {
			// The number is fixed per constant and does not depend on ordinal(), so reordering the
			// constants leaves it unchanged.
			this.typeId = typeId;
		}

		/**
		 * Zwraca identyfikator typu.
		 * 
		 * @return Identyfikator dla danego typu.
		 */
		public int getId() {
			// Returns the fixed number given to the constant: 1 for ApplType up to 5 for
			// ValChangeType.
			return typeId;
		}
	};

	/**
	 * Rodzaj zlokalizowanego tekstu zwracanego dla typu.
	 *
	 */
	public enum ELocalizedStringType {
		/**
		 * Selects which localized text IMonTranslator.getString and toLocalizedString return for a
		 * type value.
		 */
		OPERATION_CATEGORY, OPERATION_NAME;

	};
}

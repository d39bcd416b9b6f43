package pl.com.galnolix.monitoring;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Tworzy obiekty definiujące zdarzenie monitoringu.
 * 
 *
 */
public class TFactoryMonitoring {

	/**
	 * Publicznie dostępny obiekt monitoringu. Do czasu jego inicjalizacji
	 * (poprzez przypisanie wartości zwróconej przez metodę
	 * <code>createLogger()</code>) jest to obiekt <code>TMonLoggerSpoof</code>.
	 * To znaczy, że przed przypisaniem obiektu monitoringu nie istnieje obiekt
	 * <code>null</code> wymagający sprawdzenia przed jego użyciem.
	 */
	public static IMonitoring sharedMonitoring = new TMonLoggerSpoof();

	/**
	 * Tłumaczenie dla typów monitoringu. Tłumaczenia inicjalizowane są
	 * w momencie tworzenia monitoringu. Wartość <code>translator</code> zawsze
	 * istnieje, choć może być to TMonTranslatorSpoof
	 */
	public static IMonTranslator translator = new TMonTranslatorSpoof();

	/**
	 * Metoda tworzy nową instancję logowania. Wymagane jest podanie obiektu
	 * typu appType. Zwrócona instancja powinna zostać przypisana do publicznej
	 * statycznej zmiennej <code>TFactoryMonitoring.sharedMonitoring</code>.
	 * 
	 * @param writer
	 *            Obiekt zapisujący dane.
	 * @param appType
	 *            Obiekt typu aplikacji zdarzeń.
	 * @param tableNameTypes
	 *            Obiekt typu nazwa tabeli edytowanej podczas zdarzenia.
	 * @param operationTypes
	 *            Obiekt typu rodzaj operacji jaka wywoływała daną aplikację.
	 * @param modules
	 *            Tablica typów modułów.
	 * @param moduleTypes
	 *            Obiekt z modułami przypisywanymi do zdarzeń.
	 * @param valChangeTypes
	 *            Obiekty z typami zmienianych wartości.
	 * @param journal
	 *            Dziennik zdarzeń.
	 * @return Obiekt mogący by dalej używany do do zapisu zdarzeń.
	 * @throws EMonitoringException
	 *             Zostanie wygenerowany w przypadku błędu.
	 */
	public static IMonitoring createLogger(IMonDataSourceWriter writer,
			IMonTypeDef appType,
			TMonConstants.IMonTableNameTypes tableNameTypes,
			TMonConstants.IMonOperationTypes operationTypes,
			IMonTypeDef[] modules,
			TMonConstants.IMonModuleTypes moduleTypes,
			TMonConstants.IMonValChangeTypes valChangeTypes, IEventJournal journal)
			throws EMonitoringException {

		// Sprawdza, czy parametr zawiera obiekt typu aplikacji.
		if (appType.getType() != IMonTypeDef.EType.ApplType) {
			// Zgłasza wyjątek.
			throw new EMonitoringException(Messages.getInstance().getString(
					"TFactoryMonitoring.Argument_appType_nie_jest_obiektem_definiujacym_typ_aplikacji") //$NON-NLS-1$
					+ appType.getType().toString());
		}

		// Inicjalizuje tłumaczenia standardowych wartości typów.
		initializeTranslator(operationTypes, moduleTypes, valChangeTypes);
		// Tworzy menadżera monitoringu.
		TMonManager manager = new TMonManager(writer, (TMonAppType) appType,
				tableNameTypes, operationTypes, modules, moduleTypes,
				valChangeTypes, journal);
		// Inicjalizuje i zwraca instancję loggera.
		return manager.createLogger();
	}

	/**
	 * Inicjalizuje tłumaczenia z aplikacji. Tłumaczenia są używane do
	 * uzupełnienia danych wyświetlanych w ekranie przeglądarki. Tłumaczenia
	 * dostarczane są poprzez podanie obiektów tłumaczenia jako parametrów
	 * wywołania.
	 * 
	 * @param operationTypes
	 *            Tłumaczenie aplikacyjne dla typów operacji w monitoringu.
	 * @param moduleTypes
	 *            Tłumaczenie aplikacyjne dla typów modułów.
	 * @param valChangeType
	 *            Tłumaczenie aplikacyjne dla typów zmienianych wartości.
	 */
	public static void initializeTranslator(TMonConstants.IMonOperationTypes operationTypes,
			TMonConstants.IMonModuleTypes moduleTypes, TMonConstants.IMonValChangeTypes valChangeType) {
		// Replaces the shared translator for the whole process. A later call overrides the one
		// made by an earlier createLogger.
		translator = new TMonTranslator(operationTypes, moduleTypes,
				valChangeType);
	}

	/**
	 * Tworzy obiekt logowania monitoringu, który nie wykonuje żadnych
	 * czynności.
	 * 
	 * @return Instancja obiektu logowania monitoringu, która nie dopuszcza
	 *         tworzenia zdarzeń.
	 */
	public static IMonitoring createSpoofLogger() {
		// Each call returns a new instance. The caller has to assign it to sharedMonitoring to
		// disable logging.
		return new TMonLoggerSpoof();
	}

	/**
	 * Tworzy zdefiniowane typy.
	 * 
	 * @param id
	 *            Identyfikator jaki ma zostać przypisany do zdefiniowanego
	 *            typu.
	 * @param category
	 *            Kategoria do jakiej należy zaliczyć określony typ.
	 * @param name
	 *            Nazwa wartości typu definiującego nazwę operacji.
	 * @param localizedCategory
	 *            Zlokalizowana nazwa kategorii.
	 * @param localizedName
	 *            Zlokalizowana nazwa typu.
	 * @param moduleType
	 *            Typ oznaczający moduł operacji.
	 * @return Obiekt definujący typ operacji.
	 */
	public static IMonTypeDef createOperation(int id, String category,
			String name, String localizedCategory, String localizedName,
			IMonTypeDef moduleType) {
		return new TMonOperationType(id, category, name, localizedCategory,
				localizedName, moduleType);
	}

	/**
	 * Tworzy obiekt definujący moduł aplikacji.
	 * 
	 * @param id
	 *            Identyfikator modułu aplikacji.
	 * @param code
	 *            Oznaczenie modułu. Dłuższe oznaczenia są skracane do trzech
	 *            znaków, krótsze zastępowane przez "---".
	 * @param name
	 *            Nazwa modułu aplikacji.
	 * @param description
	 *            Oznacza dłuższy opis modułu.
	 * @return Obiekt definiujący dla okreslonej aplikacji wybrany moduł.
	 */
	public static IMonTypeDef createModule(int id, String code, String name,
			String description) {
		String properCode = null;
		// Normalizes the code to exactly three characters. For example, "AB" becomes "---", "ABCD"
		// becomes "ABC", and "ABC" stays "ABC".
		if (code == null || code.length() < 3) {
			properCode = "---"; //$NON-NLS-1$
		} else if (code.length() > 3) {
			properCode = code.substring(0, 3);
		} else {
			properCode = code;
		}
		return new TMonModuleType(id, properCode, name, description);
	}

	/**
	 * Tworzy obiekt definujący informacje o aplikacji.
	 * 
	 * @param id
	 *            Identyfikator aplikacji.
	 * @param name
	 *            Nazwa aplikacji.
	 * @param version
	 *            Wersja aplikacji.
	 * @return Obiekt definiujący typ aplikacji.
	 */
	public static IMonTypeDef createApplication(int id, String name,
			String version) {
		return new TMonAppType(id, name, version);
	}

	/**
	 * Tworzy typ zmienianej wartości.
	 * 
	 * @param id
	 *            Identyfikator zmiany.
	 * @param name
	 *            Nazwa typu zmiany.
	 * @param description
	 *            Opis typu zmiany.
	 * @return Typ zmienianej wartości.
	 */
	public static IMonTypeDef createValueChangeType(int id, String name,
			String description) {

		return new TMonValChangeType(id, name, description);
	}

	/**
	 * Tworzy obiekt definujący nazwę tabeli.
	 * 
	 * @param id
	 *            Identyfikator typu nazwy tabeli.
	 * @param tableName
	 *            Nazwa tabeli.
	 * @param extTableName
	 *            Nazwa tabeli z dodatkową identyfikacją obiektu.
	 * @param colIds
	 *            Tablica kolumn tworzących klucz unikatowy wiersza tabeli.
	 * @param extIds
	 *            Tablica tabel zawierających identyfikatory klasy identyfikacji
	 *            obiektu. Może być null.
	 * @param extIdVals
	 *            Tablica klas rozszerzonych. Może być null.
	 * @return Typ nazwa tabeli.
	 */
	public static IMonTypeDef createTableName(int id, String tableName,
			String extTableName, String[] colIds, String[] extIds,
			String[] extIdVals) {
		// colIds is required. A null array makes Arrays.asList throw a NullPointerException. The
		// optional arrays default to empty lists.
		ArrayList<String> alColIds = new ArrayList<String>(Arrays
				.asList(colIds));
		ArrayList<String> alExtIds = (extIds == null) ? new ArrayList<String>()
				: new ArrayList<String>(Arrays.asList(extIds));
		ArrayList<String> alExtIdVals = (extIdVals == null) ? new ArrayList<String>()
				: new ArrayList<String>(Arrays.asList(extIdVals));
		return new TMonTableNameType(id, tableName, extTableName, alColIds,
				alExtIds, alExtIdVals);
	}

	/**
	 * Tworzy obiekt definujący nazwę tabeli.
	 * 
	 * @param id
	 *            Identyfikator typu nazwy tabeli.
	 * @param initString
	 *            Napis w postaci par <klucz>=<wartość> rozdzielonych znakiem
	 *            ';', gdzie kluczem jest Table, ExtTable, ColId, ExtId lub
	 *            ExtIdVal; wartości ColId, ExtId i ExtIdVal są listami
	 *            rozdzielonymi przecinkami.
	 * @return Typ nazwa tabeli zawierający wszystkie wymagane
	 *         parametry wywołania standardowej wersji metody.
	 */
	public static IMonTypeDef createTableName(int id, String initString) {
		// For example, "Table=T;ColId=a,b" gives tableName "T", colNames {"a","b"}, and empty ext
		// values. Unknown keys are ignored.
		String[] splitedRawData = initString.split(";"); //$NON-NLS-1$
		String tableName = ""; //$NON-NLS-1$
		String extTableName = ""; //$NON-NLS-1$
		String[] colNames = new String[] {};
		String[] extIds = new String[] {};
		String[] extIdVals = new String[] {};
		for (String rawData : splitedRawData) {
			// A pair with no '=' or with an empty value leaves dataValue holding only one element.
			// For a known key, dataValue[1] then throws ArrayIndexOutOfBoundsException.
			String[] dataValue = rawData.split("="); //$NON-NLS-1$
			if (dataValue[0].equals("Table")) { //$NON-NLS-1$
				tableName = dataValue[1];
			} else if (dataValue[0].equals("ExtTable")) { //$NON-NLS-1$
				extTableName = dataValue[1];
			} else if (dataValue[0].equals("ColId")) { //$NON-NLS-1$
				colNames = dataValue[1].split(","); //$NON-NLS-1$
			} else if (dataValue[0].equals("ExtId")) { //$NON-NLS-1$
				extIds = dataValue[1].split(","); //$NON-NLS-1$
			} else if (dataValue[0].equals("ExtIdVal")) { //$NON-NLS-1$
				extIdVals = dataValue[1].split(","); //$NON-NLS-1$
			}
		}

		// Arrays that are absent from the string are passed as empty arrays, not null. This makes
		// colIds non-null here.
		return createTableName(id, tableName, extTableName, colNames, extIds,
				extIdVals);
	}

	/**
	 * Tworzy zdarzenie monitoringu.
	 * 
	 * @param posId
	 *            Identyfikator kasy (stanowiska).
	 * @param operatorId
	 *            Identyfikator operatora. Identyfikator operatora nie musi być
	 *            zawsze taki sam.
	 * @param appType
	 *            Identdyfikator aplikacji.
	 * @param moduleType
	 *            Identyfikator modułu.
	 * @param operationType
	 *            Identyfikator operacji, która wywołuje zdarzenie.
	 * @param additionalDesc
	 *            Dodatkowe znaczenie przypisywane do operacji.
	 * @return Obiekt zdarzenia monitoringu.
	 * @throws EMonitoringException
	 *             Zostanie wygenerowany, gdy <code>operationType</code> nie ma
	 *             typu <code>OperationType</code>
	 */
	public static IMonEvent createEvent(UdrIdentifier posId,
			UdrIdentifier operatorId, IMonTypeDef appType,
			IMonTypeDef moduleType, IMonTypeDef operationType,
			String additionalDesc) throws EMonitoringException {
		// Sprawdza, czy typ operacji jest wymaganego typu.
		if (operationType.getType() != IMonTypeDef.EType.OperationType) {
			// Only the operation type is validated. appType and moduleType are not type-checked in
			// any createEvent overload.
			throw new EMonitoringException(Messages.getInstance().getString(
					"TFactoryMonitoring.Przekazany_obiekt_rodzaju_operacji_jest_niewlasciwego_typu") //$NON-NLS-1$
					+ operationType.getType().toString());
		}

		// Pobiera bieżący czas.
		IDateTime date = TDateTimeFactory.createDateTime();

		// Tworzy obiekt zdarzenia przypisany do przekazanych wartości.
		return new TMonEvent(posId, operatorId, appType, moduleType,
				operationType, date, additionalDesc);
	}

	/**
	 * Tworzy zdarzenie monitoringu.
	 * 
	 * @param posId
	 *            Identyfikator kasy (stanowiska).
	 * @param operatorId
	 *            Identyfikator operatora. Identyfikator operatora nie musi być
	 *            zawsze taki sam.
	 * @param appType
	 *            Identdyfikator aplikacji.
	 * @param moduleType
	 *            Identyfikator modułu.
	 * @param modifiedId
	 *            Identyfikator obiektu modyfikowanego.
	 * @param modifiedTableType
	 *            Typ tabeli do jakiej należy modyfikowany obiekt.
	 * @param operationType
	 *            Identyfikator operacji, która wywołuje zdarzenie.
	 * @param additionalText
	 *            Dodatkowe znaczenie przypisywane do operacji.
	 * @return Obiekt zdarzenia monitoringu.
	 * @throws EMonitoringException
	 *             Zostanie wygenerowany, gdy <code>operationType</code> nie ma
	 *             typu <code>OperationType</code>
	 */
	public static IMonEvent createEvent(UdrIdentifier posId,
			UdrIdentifier operatorId, IMonTypeDef appType,
			IMonTypeDef moduleType, UdrIdentifier modifiedId,
			IMonTypeDef modifiedTableType, IMonTypeDef operationType,
			String additionalText) throws EMonitoringException {
		// Sprawdza, czy typ operacji jest wymaganego typu.
		if (operationType.getType() != IMonTypeDef.EType.OperationType) {
			// Same check as the other overloads. The event time is always taken when the event is
			// created, not supplied by the caller.
			throw new EMonitoringException(Messages.getInstance().getString(
					"TFactoryMonitoring.Przekazany_obiekt_rodzaju_operacji_jest_niewlasciwego_typu") //$NON-NLS-1$
					+ operationType.getType().toString());
		}

		// Pobiera bieżący czas.
		IDateTime date = TDateTimeFactory.createDateTime();

		// Tworzy obiekt zdarzenia przypisany do przekazanych wartości.
		return new TMonEvent(posId, operatorId, appType, moduleType,
				operationType, date, additionalText, modifiedId,
				modifiedTableType);
	}

	/**
	 * Tworzy zdarzenie monitoringu.
	 * 
	 * @param posId
	 *            Identyfikator kasy (stanowiska).
	 * @param operatorId
	 *            Identyfikator operatora. Identyfikator operatora nie musi być
	 *            zawsze taki sam.
	 * @param appType
	 *            Identdyfikator aplikacji.
	 * @param moduleType
	 *            Identyfikator modułu.
	 * @param modifiedId
	 *            Identyfikator obiektu modyfikowanego.
	 * @param modifiedTableType
	 *            Typ tabeli do jakiej należy modyfikowany obiekt.
	 * @param operationType
	 *            Identyfikator operacji, która wywołuje zdarzenie.
	 * @param additionalText
	 *            Dodatkowe znaczenie przypisywane do operacji.
	 * @param changeset
	 *            Zestaw zmian.
	 * @return Obiekt zdarzenia monitoringu.
	 * @throws EMonitoringException
	 *             Zostanie wygenerowany, gdy <code>operationType</code> nie ma
	 *             typu <code>OperationType</code>
	 */
	public static IMonEvent createEvent(UdrIdentifier posId,
			UdrIdentifier operatorId, IMonTypeDef appType,
			IMonTypeDef moduleType, UdrIdentifier modifiedId,
			IMonTypeDef modifiedTableType, IMonTypeDef operationType,
			String additionalText, TMonChangeSet changeset)
			throws EMonitoringException {
		// Sprawdza, czy typ operacji jest wymaganego typu.
		if (operationType.getType() != IMonTypeDef.EType.OperationType) {
			// The changeset is passed to TMonEvent as given. It is not copied here.
			throw new EMonitoringException(Messages.getInstance().getString(
					"TFactoryMonitoring.Przekazany_obiekt_rodzaju_operacji_jest_niewlasciwego_typu") //$NON-NLS-1$
					+ operationType.getType().toString());
		}

		// Pobiera bieżący czas.
		IDateTime date = TDateTimeFactory.createDateTime();

		// Tworzy obiekt zdarzenia przypisany do przekazanych wartości.
		return new TMonEvent(posId, operatorId, appType, moduleType,
				operationType, date, additionalText, changeset, modifiedId,
				modifiedTableType);
	}

	/**
	 * Przekształca wiersze struktury udr do tablicy zdarzeń. Rekordy o tym
	 * samym OperationId są łączone w jedno zdarzenie, a kolejne rekordy
	 * dopisują zmiany do jego zestawu zmian.
	 * 
	 * @param udrRecords
	 *            Struktura udr zawierająca dane z bazy.
	 * @param operatorId
	 *            Fabryka identyfikatorów.
	 * @param dataSource
	 *            Źródło danych, z którego pobierane są wartości typów.
	 * @return Przekształcone rekordy udr do postaci obiektów. Pola puste w
	 *         wyniku uzyskuje się przez wartości null, więc w razie nieobecnej
	 *         danej wartość może to być null.
	 * @throws EMonitoringException
	 *             Zostanie wygenerowany w razie błędu.
	 */
	public static IMonEvent[] udrIteratorToEventTab(
			UdrClosableIterator udrRecords, IUdrIdFactory operatorId,
			IMonDataSourceRW dataSource) throws EMonitoringException {
		// Przechowuje zbiór zdarzeń wyznaczanych przez OperationId.
		HashMap<Integer, TMonEvent> eventset = new HashMap<Integer, TMonEvent>();

		// Every failure inside the loop, including a RuntimeException from a missing field or a
		// failed lookup, is wrapped in EMonitoringException. A partial result is never returned.
		try {
			// Przegląda kolejne rekordy ze zbioru.
			while (udrRecords.next()) {
				// Rows are grouped by OperationId. The first row of each group builds the event.
				// Later rows only add one change each and ignore their other columns.
				UdrStruct data = udrRecords.getCurrentValue();
				// Pobiera id operacji definiujące dany zestaw zmian.
				int operationTypeId = data.getFieldBigDecimalValue(
						"OperationId").intValue(); //$NON-NLS-1$

				// For a repeated OperationId, a change is added only when a before value is
				// present. The text form is checked before the numeric form.
				if (eventset.containsKey(operationTypeId)) {
					// Pobiera zdarzenie zapisane wcześniej.
					TMonChangeSet changeSet = eventset.get(operationTypeId)
							.getChangeSet();
					// Dopisuje zmianę z bieżącego rekordu do istniejącego zdarzenia.
					if (data.hasField("ValBeforeTxt") //$NON-NLS-1$
							&& data.getFieldStringValue("ValBeforeTxt") != null) { //$NON-NLS-1$
						// Przypisuje nowe wartości jeśli typ jest tekstowy.
						changeSet.addChange(
								// ValBeforeTxt
								data.getFieldStringValue("ValBeforeTxt"), //$NON-NLS-1$
								// ValAfterTxt
								data.getFieldStringValue("ValAfterTxt"), //$NON-NLS-1$
								// ValChangeTypeIdTxt
								dataSource.getTypeDefById(data
										.getFieldBigDecimalValue(
												"ValChangeTypeIdTxt") //$NON-NLS-1$
										.intValue()));
					} else if (data.hasField("ValBeforeNum") //$NON-NLS-1$
							&& data.getFieldBigDecimalValue("ValBeforeNum") != null) { //$NON-NLS-1$
						// Przpisuje nowe wartości jeśli typ wartości jest
						// numeryczny.
						changeSet.addChange(
								// ValBeforeNum
								TNumbersFactory
										.createNumber(data
												.getFieldBigDecimalValue("ValBeforeNum")), //$NON-NLS-1$
								// ValAfterNum
								TNumbersFactory
										.createNumber(data
												.getFieldBigDecimalValue("ValAfterNum")), //$NON-NLS-1$
								// ValChangeTypeIdNum
								dataSource.getTypeDefById(data
										.getFieldBigDecimalValue(
												"ValChangeTypeIdNum") //$NON-NLS-1$
										.intValue()));
					}
				} else {
					// Ustala identyfikator stanowiska, jeśli został ustawiony.
					UdrIdentifier posId = (data.getFieldBigDecimalValue(
							"posid").equals(new BigDecimal(-1))) ? null //$NON-NLS-1$
							: operatorId.createFromInt(data
									.getFieldBigDecimalValue("posid") //$NON-NLS-1$
									.intValue());
					// Ustala identyfikator operatora, jeśli został ustawiony.
					UdrIdentifier operatorOp = (data.getFieldBigDecimalValue(
							"operatorid").equals(new BigDecimal(-1))) ? null //$NON-NLS-1$
							: operatorId.createFromInt(data
									.getFieldBigDecimalValue("operatorid") //$NON-NLS-1$
									.intValue());
					// appType and operationType are stored even if the lookup returns null. Only a
					// null moduleType falls back to TMonConstants.moduleUndefined.
					IMonTypeDef appType = dataSource.getTypeDefById(data
							.getFieldBigDecimalValue("apptypeid").intValue()); //$NON-NLS-1$
					IMonTypeDef moduleType = dataSource
							.getTypeDefById(data.getFieldBigDecimalValue(
									"moduletypeid").intValue()); //$NON-NLS-1$
					moduleType = (moduleType == null) ? TMonConstants.moduleUndefined
							: moduleType;
					IMonTypeDef operationType = dataSource
							.getTypeDefById(data.getFieldBigDecimalValue(
									"operationtypeid").intValue()); //$NON-NLS-1$
					// Tłumaczy czas.
					IDateTime operationTime = TDateTimeFactory
							.createDateTime(data.getFieldDateValue("operationtime")); //$NON-NLS-1$
					// Pobiera dodatkowy opis.
					String additionalDesc = data
							.getFieldStringValue("additionaldesc"); //$NON-NLS-1$
					// Tworzy zdarzenie.
					TMonEvent event = null;
					// Identyfikator modyfikowanego obiektu.
					UdrIdentifier modifiedItemId = null;
					// Typ tabeli do jakiej będzie zapisywana zmiana.
					IMonTypeDef tableNameType = null;
					// Zestaw zmian.
					TMonChangeSet changeset = null;
					// Pobiera identyfiaktor obiektu modyfikowanego.
					String modItemId = data.getFieldStringValue("moditemid"); //$NON-NLS-1$
					// A stored "-1" or a null value means there is no modified item. In that case
					// the event gets neither an item, a table type, nor a change from this row.
					if ((modItemId != null) && (!modItemId.equals("-1"))) { //$NON-NLS-1$
						// Tłumaczy dane na identyfikator.
						modifiedItemId = modItemId2Identifier(modItemId,
								operatorId);
						// Pobiera typ tabeli.
						tableNameType = dataSource
								.getTypeDefById(data.getFieldBigDecimalValue(
										"modtabletypeid").intValue()); //$NON-NLS-1$
						// Jeśli istnieje pole wartości tekstowej przed zmianą,
						// to zapisuje zmianę jako zmianę tekstową.
						if (data.hasField("ValBeforeTxt") //$NON-NLS-1$
								&& data.getFieldStringValue("ValBeforeTxt") != null) { //$NON-NLS-1$
							// A text change is chosen when ValBeforeTxt exists and is non-null.
							// ValAfterTxt may still be null.
							String valBefore = data
									.getFieldStringValue("ValBeforeTxt"); //$NON-NLS-1$
							String valAfter = data
									.getFieldStringValue("ValAfterTxt"); //$NON-NLS-1$
							int valType = data.getFieldBigDecimalValue(
									"ValChangeTypeIdTxt").intValue(); //$NON-NLS-1$
							changeset = new TMonChangeSet();
							changeset.addChange(valBefore, valAfter,
									dataSource.getTypeDefById(valType));
						} else if (data.hasField("ValBeforeNum") //$NON-NLS-1$
								&& data.getFieldBigDecimalValue("ValBeforeNum") != null) { //$NON-NLS-1$
							// w przeciwnym razie zmiana jest numeryczna.
							INumber valBefore = TNumbersFactory
									.createNumber(data
											.getFieldBigDecimalValue("ValBeforeNum")); //$NON-NLS-1$
							// ValAfterNum is passed to createNumber even when it is null.
							INumber valAfter = TNumbersFactory
									.createNumber(data
											.getFieldBigDecimalValue("ValAfterNum")); //$NON-NLS-1$
							int valType = data.getFieldBigDecimalValue(
									"ValChangeTypeIdNum").intValue(); //$NON-NLS-1$
							changeset = new TMonChangeSet();
							changeset.addChange(valBefore, valAfter,
									dataSource.getTypeDefById(valType));
						}
					}
					// Every event ends up with a non-null change set. Later rows for the same
					// OperationId depend on this when they call getChangeSet().addChange.
					if (changeset != null) {
						event = new TMonEvent(posId, operatorOp, appType,
								moduleType, operationType, operationTime,
								additionalDesc, changeset, modifiedItemId,
								tableNameType);
					} else {
						// Tworzy zdarzenie z pustym zestawem zmian.
						event = new TMonEvent(posId, operatorOp, appType,
								moduleType, operationType, operationTime,
								additionalDesc, new TMonChangeSet(),
								modifiedItemId, tableNameType);
					}
					// Results come from HashMap.values(), so the returned order has no relation to
					// the order of the rows or to the operation times.
					eventset.put(operationTypeId, event);
				}
			}
		} catch (Exception exc) {
			// Zgłasza błąd.
			throw new EMonitoringException(Messages.getInstance().getString(
					"TFactoryMonitoring.Blad_podczas_konwersji_rekordu_na_tablice_zdarzen"), exc); //$NON-NLS-1$
		}
		// Zwraca tablicę zdarzeń.
		return eventset.values().toArray(new IMonEvent[eventset.size()]);
	}

	/**
	 * Tłumaczy tekstowo zapisany identyfikator do identyfiaktora i zwraca go.
	 * 
	 * @param modItemId
	 *            Identyfikator jako tekst, w postaci a:b:c:d:e itd.
	 * @param operatorId
	 *            Generator identyfikatora.
	 * @return Identyfikator.
	 * @throws Exception
	 *             Zostanie wygenerowany, gdy błąd podczas tworzenia
	 *             identyfiaktora.
	 */
	public static UdrIdentifier modItemId2Identifier(String modItemId,
			IUdrIdFactory operatorId) throws Exception {
		// Inverse of identifier2ModItemId. For example, "12:3" gives {12, 3}. A part that is not a
		// number throws NumberFormatException.
		int[] ids = null;

		if (modItemId != null) {
			String[] idsset = modItemId.split(":"); //$NON-NLS-1$
			ids = new int[idsset.length];

			for (int index = 0; index < idsset.length; index++) {
				ids[index] = Integer.parseInt(idsset[index]);
			}
		} else {
			// Null input becomes an empty int array passed to the factory, not a null identifier.
			ids = new int[] {};
		}

		// Zwraca otrzymany identyfikator.
		return operatorId.createFromIntTab(ids);
	}

	/**
	 * Przekształca identyfikator na zapis tekstowy.
	 * 
	 * @param id
	 *            Identyfiaktor do przekształcenia.
	 * @param converter
	 *            Konwerter.
	 * @return Zapis tekstowy w postaci: <identyfiaktor>(:<identyfiakotr>)*
	 *         lub null, gdy identyfikator jest null lub konwersja się nie
	 *         powiodła.
	 */
	public static String identifier2ModItemId(UdrIdentifier id,
			IUdrIdFactory converter) {
		String identifiers = null;

		// Only UdrException is turned into a null result. Other exceptions from the converter
		// propagate.
		try {
			if (id != null) {
				// Pobiera identyfikatory.
				int[] ids = converter.getIntTabFromId(id);
				// An identifier with no parts produces "" rather than null. A null id produces
				// null.
				identifiers = ""; //$NON-NLS-1$
				// Przegląda wszyskie identyfikatory i dodaje je do
				// zwracanego napisu.
				for (int index = 0; index < ids.length; index++) {
					identifiers = identifiers + ids[index];

					// Dopisuje : jeśli nie jest to ostatni element tablicy.
					if (index < ids.length - 1) {
						// A separator is added only between elements. For example, {12, 3} becomes
						// "12:3", with no trailing colon.
						identifiers = identifiers + ":"; //$NON-NLS-1$
					}
				}
			}
		} catch (UdrException udrExc) {
			identifiers = null;
		}

		// Zwraca zapis tekstowy identyfiaktora.
		return identifiers;
	}
}

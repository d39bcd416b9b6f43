package pl.com.galnolix.monitoring;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Obiekt zajmujący się organizacją przechowywania danych
 */
class TMonManager {

	private IMonDataSourceWriter dataSource;
	private TMonAppType appType;
	private IEventJournal log;
	private TMonConstants.IMonOperationTypes operations;
	private TMonConstants.IMonModuleTypes modules;
	private TMonConstants.IMonTableNameTypes tableNames;
	private TMonConstants.IMonValChangeTypes valChangeTypes;
	private ArrayList<IMonTypeDef> activeOperations;
	
	/**
	 * Konstruktor
	 * 
	 * @param dataSource miejsce zapisu danych
	 * @param appType typ aplikacji
	 * @param tableNames definicje nazw tabel
	 * @param operations definicje rodzajów operacji
	 * @param activeOperations rejestrowane rodzaje operacji
	 * @param modules definicje modułów
	 * @param valChangeTypes definicje typów zmian wartości
	 * @param log dziennik błędów
	 * @throws EMonitoringException Niepowodzenie podczas inicjalizacji definicji typów
	 */
	TMonManager(IMonDataSourceWriter dataSource, TMonAppType appType, TMonConstants.IMonTableNameTypes tableNames, TMonConstants.IMonOperationTypes operations, IMonTypeDef[] activeOperations, 
			TMonConstants.IMonModuleTypes modules, TMonConstants.IMonValChangeTypes valChangeTypes, IEventJournal log)  throws EMonitoringException {
		
		this.dataSource = dataSource;
		this.appType = appType;
		this.log = log;
		this.operations = operations;
		this.modules = modules;
		this.tableNames = tableNames;
		this.valChangeTypes = valChangeTypes;
		// Copies the array into a new list, so later changes to the caller's array do not affect
		// filtering.
		this.activeOperations = new ArrayList<IMonTypeDef>(Arrays.asList(activeOperations));
		
		// Registers the type definitions as part of construction, so no manager exists if
		// registration fails.
		initialize();
	}
	
	/**
	 * Inicjalizacja obiektu; inicjalizacja definicji typów
	 *  
	 * @throws EMonitoringException Niepowodzenie podczas inicjalizacji definicji typów
	 */
	private void initialize() throws EMonitoringException {
		
		try {
			
			TMonAppType[] appTypes = TMonConstants.getAppTypes();

			// zarejestrowanie typów
			dataSource.mergeTypesDef(appTypes, 
									operations.getOperationTypes(),
									modules.getModuleTypes(), 
									tableNames.getTableNameTypes(),
									valChangeTypes.getValChangeTypes());	
		} 
		catch (EMonitoringException e) {
			// Assumes a journal was given; a null log here would raise NullPointerException in
			// place of the wrapped exception.
			log.logEvent(Level.SEVERE, e.getMessage(), e);
			throw new EMonitoringException(Messages.getInstance().getString("TMonManager.Blad_podczas_inicjalizowania_definicji_typow"), e); //$NON-NLS-1$
		}
	}

	/**
	 * Utworzenie obiektu logującego
	 * 
	  * @return obiekt
	 */
	IMonitoring createLogger() {

		// Each logger starts with no POS or operator set; callers have to set those themselves.
		return new TMonLogger(dataSource, appType, activeOperations, log);
	}
}

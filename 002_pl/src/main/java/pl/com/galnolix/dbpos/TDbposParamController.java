package pl.com.galnolix.dbpos;

import java.io.File;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;

public class TDbposParamController {


	public final String cfgPath;
	
	private final String sectionNameApplication = "Application";
	private final String sectionNameDatabase;
	private final String dbtype;
	private final String sectionNameDbpos = "ExchangeEngine";
	private final String sectionLocalResources = "LocalResources";
	private IConfigParamController locCfgParamCtrl = null;
	
	public TDbposParamController(IConfigParamController cfgParamCtrl, DbParamStart startParam) {

		locCfgParamCtrl = cfgParamCtrl;
		// The section name, database type and configuration path come from the start parameters
		// and stay fixed for the life of this controller.
		sectionNameDatabase = startParam.getSection();
		dbtype = startParam.getDbtype();
		cfgPath = startParam.getCfgname();
	}
	/**
	 * Zwraca kontroler parametrów konfiguracyjnych.
	 * 
	 * @return Obiekt struktury kontrolera parametrów konfiguracyjnych
	 */
	public IConfigParamController getCfgParamCtrl() {

		return locCfgParamCtrl;
	}
	
	/**
	 * Metoda zapisuje parametry połączenia do bazy
	 * @param dbDrivers string
	 * @param connectString string
	 * @param dataBaseName string
	 * @param serialNo string
	 * @throws EAppConfigException 
	 */
	public void writeParamConnect(String dbDrivers, String connectString,String dataBaseName,String serialNo) throws EAppConfigException {

		// Four separate writes, each able to throw; if a later one fails, the earlier values are
		// already stored, and the section may hold a mix of old and new settings.
		locCfgParamCtrl.writeParamAsString(sectionNameDatabase, "Drivers",
				dbDrivers);
		locCfgParamCtrl.writeParamAsString(sectionNameDatabase,
				"ConnectString", connectString);
		// The UserName key receives whatever the caller passes as dataBaseName, so its meaning
		// depends on the calling code rather than on this key name.
		locCfgParamCtrl.writeParamAsString(sectionNameDatabase, "UserName",
				dataBaseName);
		locCfgParamCtrl.writeParamAsString(sectionNameDatabase, "SerialNo",
				serialNo);

	}
	


	/**
	 * Odczytuje z pliku konfiguracyjnego aplikacji poziom szczegółowości
	 * logowania.
	 * 
	 * @return Poziom szczegółowości logowania
	 */
	public Level readParamLogLevel() {

		// A missing entry reads as FINER, but an unparsable one becomes FINE, so the two fallbacks
		// differ.
		String nameLevel = locCfgParamCtrl.readParamAsStringWithDefault(
				sectionLocalResources, "EventLoggingLevel", "FINER");
		Level level;
		try {
			level = Level.parse(nameLevel);
		} catch (IllegalArgumentException e) {
			level = Level.FINE;
		}
		return level;
	}

	/**
	 * Zapisuje do pliku konfiguracyjnego aplikacji poziom szczegółowości
	 * logowania.
	 * 
	 * @param nameLevel
	 *            Nazwa poziomu logowania
	 * @throws EAppConfigException
	 *             W przypadku problemów z zapisem konfiguracji
	 */
	public void writeParamLogLevel(String nameLevel)
			throws EAppConfigException {

		locCfgParamCtrl.writeParamAsString(sectionLocalResources,
				"EventLoggingLevel", nameLevel);

	}

	/**
	 * Odczytuje z pliku konfiguracyjnego aplikacji nazwę pliku do zapisywania
	 * logów aplikacji. Przy braku parametru zapisuje i zwraca nazwę domyślną.
	 * 
	 * @return Nazwa pliku logów bez rozszerzenia
	 * @throws Exception
	 *             W razie problemów z odczytem lub zapisem konfiguracji
	 */
	public String readParamLogFileName() throws Exception {

		String logFileName = "";
		try {
			logFileName = locCfgParamCtrl.readParamAsString(
					sectionLocalResources, "EventLogFile");
		} catch (EAppConfigException e) {
			// Any read failure, including a missing parameter, is answered by storing a default
			// under the working directory, so the next read finds the value and skips this branch.
			String workingDir = readWorkingDir();
			// The default uses a backslash, while readWorkingDir ends the directory with the
			// platform separator, so the result mixes separators on systems other than Windows.
			logFileName = workingDir + "log\\dbpos_Log_";
			writeParamLogFileName(logFileName);
		}
		return logFileName;
	}

	/**
	 * Zapisuje do pliku konfiguracyjnego aplikacji nazwę pliku do zapisywania
	 * logów aplikacji.
	 * 
	 * @param logFileName
	 *            Nazwa pliku logów bez rozszerzenia
	 * @throws EAppConfigException
	 *             W razie problemów z zapisem do pliku konfiguracyjnego
	 */
	public void writeParamLogFileName(String logFileName)
			throws EAppConfigException {

		locCfgParamCtrl.writeParamAsString(sectionLocalResources,
				"EventLogFile", logFileName);
	}

	/**
	 * Odczytuje z pliku konfiguracyjnego aplikacji poziom szczegółowości
	 * logowania na potrzeby usługi integracji.
	 * 
	 * @return Poziom szczegółowości logowania
	 */
	public Level readParamDbposLogLevel() {

		// A missing entry and an unparsable one both end up at FINEST.
		String nameLevel = locCfgParamCtrl.readParamAsStringWithDefault(
				sectionNameDbpos, "EventLoggingLevel", "FINEST");
		Level level;
		try {
			level = Level.parse(nameLevel);
		} catch (IllegalArgumentException e) {
			level = Level.FINEST;
		}
		return level;
	}

	/**
	 * Zapisuje w pliku konfiguracyjnym aplikacji poziom szczegółowości logowanai usługi integracji.
	 * 
	 * @param nameLevel
	 *            Nazwa poziomu logowania
	 * @throws EAppConfigException
	 *             W przypadku problemów z zapisem konfiguracji
	 */
	public void writeParamMPlatformServiceLogLevel(String nameLevel)
			throws EAppConfigException {

		locCfgParamCtrl.writeParamAsString(sectionNameDbpos,
				"EventLoggingLevel", nameLevel);
	}

	/**
	 * Odczytuje z pliku konfiguracyjnego aplikacji nazwę pliku do zapisywania
	 * logów usługi. Przy braku parametru zapisuje i zwraca nazwę domyślną.
	 * 
	 * @return Nazwa pliku logów bez rozszerzenia
	 * @throws EAppConfigException
	 *             W razie problemów z odczytem lub zapisem konfiguracji
	 */
	public String readParamMPlatformServiceLogFileName()
			throws EAppConfigException {

		String logFileName = "";
		try {
			logFileName = locCfgParamCtrl.readParamAsString(sectionNameDbpos,
					"EventLogFile");
		} catch (EAppConfigException e) {
			String workingDir = readWorkingDir();
			logFileName = workingDir + "log\\Service_Log_";
			writeParamMPlatformServiceLogFileName(logFileName);
		}
		return logFileName;
	}
	
	/**
	 * Zapisuje do pliku konfiguracyjnego aplikacji nazwę pliku do zapisywania
	 * logów integracji aplikacji.
	 * 
	 * @param logFileName
	 *            Nazwa pliku logów bez rozszerzenia
	 * @throws EAppConfigException
	 *             W razie problemów z zapisem do pliku konfiguracyjnego
	 */
	public void writeParamMPlatformServiceLogFileName(String logFileName)
			throws EAppConfigException {

		locCfgParamCtrl.writeParamAsString(sectionNameDbpos,
				"EventLogFile", logFileName);
	}

	/**
	 * Zapisuje do pliku konfiguracyjnego aplikacji parametr zmiany typu ceny.
	 * 
	 * @param priceType
	 *            Wartość parametru
	 * @throws EAppConfigException
	 *             W razie problemów z zapisem do pliku konfiguracyjnego
	 */
	public void writeParamMPlatformChangePriceType(boolean priceType)
			throws EAppConfigException {

		locCfgParamCtrl.writeParamAsBoolean(sectionNameApplication,
				"ChangePriceType", priceType);
	}
	
	/**
	 * Odczytuje z pliku konfiguracyjnego aplikacji parametr zmiany typu ceny.
	 * 
	 * @return Wartość parametru, domyślnie true
	 */
	public boolean readParamMPlatformChangePriceType()
					 {

		// A missing ChangePriceType entry reads as true.
		return locCfgParamCtrl.readParamAsBooleanWithDefault(sectionNameApplication,
				"ChangePriceType", true);
	}
	
	/**
	 * Odczytuje z pliku konfiguracyjnego aplikacji sterownik bazy danych.
	 * 
	 * @return Sterownik bazy danych
	 * @throws EAppConfigException
	 *             Sterownik nie został umieszczony w pliku
	 *             konfiguracyjnym aplikacji
	 */
	public String readParamDatabaseDrivers() throws EAppConfigException {

		// Each database read builds a single-section view over the shared controller, so the keys
		// are looked up only inside the section given at startup.
		return AppConfigFactory.createSingleSectionParams(locCfgParamCtrl,
				sectionNameDatabase).readParamAsString("Drivers");
	}

	/**
	 * Odczytuje z pliku konfiguracyjnego aplikacji nazwę bazy danych.
	 * 
	 * @return Nazwa bazy danych
	 * @throws EAppConfigException
	 *             Nazwa bazy danych nie została umieszczona w pliku
	 *             konfiguracyjnym aplikacji
	 */
	public String readParamDatabaseUserName() throws EAppConfigException {

		return AppConfigFactory.createSingleSectionParams(locCfgParamCtrl,
				sectionNameDatabase).readParamAsString("UserName");
	}

	/**
	 * Odczytuje z pliku konfiguracyjnego aplikacji string połączenia do bazy danych.
	 * 
	 * @return String połączenia
	 * @throws EAppConfigException
	 *             String połączenia nie został umieszczony w pliku
	 *             konfiguracyjnym aplikacji
	 */
	public String readParamDatabaseConnectString() throws EAppConfigException {

		return AppConfigFactory.createSingleSectionParams(locCfgParamCtrl,
				sectionNameDatabase).readParamAsString("ConnectString");
	}

	
	/**
	 * Odczytuje z pliku konfiguracyjnego aplikacji numer seryjny bazy danych.
	 * 
	 * @return Numer seryjny
	 * @throws EAppConfigException
	 *             Numer seryjny nie został umieszczony w pliku
	 *             konfiguracyjnym aplikacji
	 */
	public String readParamDatabaseSerialNo() throws EAppConfigException {

		return AppConfigFactory.createSingleSectionParams(locCfgParamCtrl,
				sectionNameDatabase).readParamAsString("SerialNo");
	}
	
	
/**
 * Odczytuje z pliku konfiguracyjnego aplikacji rozmiar dziennika
 * zdarzeń.
 * 
 * @return Pierwsza liczba jest ilością archiwalnych plików dziennika
 *         zdarzeń, druga rozmiarem.
 */
	public int[] getLogSize(String sectionLogSize, String nameParam) {

		IConfigParamController cfgParam = locCfgParamCtrl;
		int defaultSize = 64;
		int defaultCount = 2;
		String[] defaultParams = { String.valueOf(defaultSize),
				String.valueOf(defaultCount) };
		String[] tString = cfgParam.readParamAsStringsWithDefault(
				sectionLogSize, nameParam, defaultParams);
		int[] attributes = { defaultSize, defaultCount };
		// Any value that does not split into exactly two entries is ignored and both defaults are
		// kept, so a single number never sets only one of the two fields.
		if (tString.length == 2) {
			// If the first entry parses but the second does not, the first parsed value stays
			// while the second keeps its default; the range checks below still apply to both.
			try {
				attributes[0] = Integer.parseInt(tString[0]);
				attributes[1] = Integer.parseInt(tString[1]);
			} catch (NumberFormatException nfe) {
				// assume defaults
			}
			// A size outside 32..512 or a count outside 1..64 falls back to its default on its
			// own; for example "1024,3" gives {3, 64}, because only the out-of-range size is
			// reset.
			if (attributes[0] < 32)
				attributes[0] = defaultSize;
			if (attributes[0] > 512)
				attributes[0] = defaultSize;
			if (attributes[1] < 1)
				attributes[1] = defaultCount;
			if (attributes[1] > 64)
				attributes[1] = defaultCount;
		}
		// The stored pair is read as {size, count} but returned swapped as {count, size}; with no
		// parameter set the result is {2, 64}, matching the doc comment's order of archive count
		// first, then size.
		return new int[] { attributes[1], attributes[0] };
	}
	
	/**
	 * Odczytuje z pliku konfiguracyjnego aplikacji, w lokalnych ustawieniach,
	 * katalog główny dla aplikacji.
	 * 
	 * @return KAtalog aplikacji. Ścieżka dostępowa zakończona znakiem oddzielenia
	 *         dla aktualnego systemu operacyjnego
	 * @throws EAppConfigException
	 *             W razie problemów z odczytem parametru konfiguracji
	 */
	public String readWorkingDir() throws EAppConfigException {

		// The returned directory always ends with the platform separator, so callers can append a
		// file name directly.
		String workingDir = locCfgParamCtrl.readParamAsStringWithDefault(
				sectionLocalResources, "WorkingDir",
				System.getProperty("user.dir"));
		final String directorySeparator = System.getProperty("file.separator");
		if (!workingDir.endsWith(directorySeparator)) {
			workingDir += directorySeparator;
		}
		return workingDir;
	}
	
	/**
	 * Ustawia status konfiguracji na OK.
	 */
	public void setFileResultOk() {

		// A name with no path separator is taken as relative, so the marker file goes into the
		// process working directory rather than next to the configuration file.
		String cfgName = cfgPath;
		if (cfgName.contains(File.separator)) {
			File file = new File(cfgName);
			// When the configuration path has a separator but the file does not exist, the code
			// falls through and the marker is created in the working directory instead.
			if (file.exists()) {

				try {
					String path = file.getParent();
					cfgName = path + File.separator + "mssql.tst";
					// The marker file "mssql.tst" carries no content; its presence alone signals
					// success, and createNewFile leaves an existing marker untouched.
					new File(cfgName).createNewFile();
					return;
				} catch (Exception e) {

					e.printStackTrace();
					return;
				}
			}
		}
		String currDir = System.getProperty("user.dir");
		if (!currDir.endsWith(File.separator))
			currDir += File.separator;
		try {

			cfgName = currDir + "mssql.tst";
			File f = new File(cfgName);
			f.createNewFile();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}

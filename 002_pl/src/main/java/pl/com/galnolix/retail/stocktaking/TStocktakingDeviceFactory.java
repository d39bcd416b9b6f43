package pl.com.galnolix.retail.stocktaking;

import java.io.File;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Fabryka obiektów obsługujących protokół urządzenia stocktaking.
 */
public class TStocktakingDeviceFactory {
	/**
	 * Definicja wyliczeniowa typu urządzenia.
	 */
	public static enum StocktakingDevice {
		StocktakingDeviceSpoof,
		CipherLab8300,
		CipherLab8300AG,
		ArgoxPA20,
		ZebexZ9000,
		WindowsCE;
	}

	public static final String ConfigSectionName = "StocktakingDevice";

	/**
	 * Fabryka tworzy obiekty zarządzające urządzeniem stocktaking.
	 * <p>
	 * @param aDeviceType model urządzenia terminala inwentaryzacyjnego.
	 * @param aAppWorkingDir katalog roboczy aplikacji; domyślne katalogi urządzeń
	 * tworzone są w jego podkatalogu "stocktaking".
	 * @param aConfigParamController obiekt kontrolera parametrów (nie może być
	 * równy null).
	 * @param aEventJournal domyślny dziennik zdarzeń.
	 * @return obiekt umożliwiający komunikację z urządzeniem.
	 * @throws EStocktakingException
	 */
	public static IStocktakingDevice create(
		StocktakingDevice aDeviceType,
		String aAppWorkingDir,
		IConfigParamController aConfigParamController,
		IEventJournal aEventJournal
	) throws EStocktakingException {
		// Every failure inside, including a null working directory or controller and the
		// unrecognised-type exception, is rethrown as EStocktakingException carrying the cause's
		// message.
		try {
			// The separator is ensured before appending "stocktaking", so "C:\app" and "C:\app\"
			// both become "C:\app\stocktaking\".
			if ( !aAppWorkingDir.endsWith(File.separator) )
				aAppWorkingDir += File.separator;
			aAppWorkingDir += "stocktaking" + File.separator;
			switch ( aDeviceType ) {
			// A configured path replaces the default entirely; the default is the device's own
			// subdirectory under the "stocktaking" directory.
			case CipherLab8300:
				aAppWorkingDir = aConfigParamController.readParamAsStringWithDefault(
					ConfigSectionName,
					"CipherLab8300WorkingDir",
					aAppWorkingDir + TDeviceCipherLab8300.getDefaultWorkingDir()
				);
				break;
			// Uses its own config key, but its default directory is the one of CipherLab8300, so
			// both models share a directory unless one is configured.
			case CipherLab8300AG:
				aAppWorkingDir = aConfigParamController.readParamAsStringWithDefault(
					ConfigSectionName,
					"CPL8300AG_WorkingDir",
					aAppWorkingDir + TDeviceCipherLab8300.getDefaultWorkingDir()
				);
				break;
			case ArgoxPA20:
				aAppWorkingDir = aConfigParamController.readParamAsStringWithDefault(
						ConfigSectionName,
						"ArgoxPA20WorkingDir",
						aAppWorkingDir + TDeviceArgoxPA20.getDefaultWorkingDir()
				);
				break;
			case ZebexZ9000:
				aAppWorkingDir = aConfigParamController.readParamAsStringWithDefault(
					ConfigSectionName,
					"ZebexZ9000WorkingDir",
					aAppWorkingDir + TDeviceZebexZ9000.getDefaultWorkingDir()
				);
				break;
			case WindowsCE:
				aAppWorkingDir = aConfigParamController.readParamAsStringWithDefault(
						ConfigSectionName,
						"WinCEWorkingDir",
						aAppWorkingDir + TDeviceWinCE.getDefaultWorkingDir()
				);
				break;
			// The spoof device reads no config key and keeps the bare "stocktaking" directory,
			// which is still created below.
			case StocktakingDeviceSpoof:
			default:
				break;
			}
			File f = new File(aAppWorkingDir);
			// mkdirs returns false when the directory already exists, so exists is checked
			// afterwards; only a directory that is still absent is an error.
			if ( !f.mkdirs() && !f.exists() )
				throw new RuntimeException(
					Messages.getInstance().getString("TStocktakingDeviceFactory.Brak_katalogu_dla_inwentaryzatorow"));
			ISIngleSectionConfigParams config = createConfigStocktakingDevice(aConfigParamController);
			// Device messages are logged under the "STK" type, wrapping the given default journal.
			IEventJournal subsystemEventJournal =
				EventJournalFactory.createTypeDependentEventJournal("STK", aEventJournal);
			// The device gets the resolved directory, so it works in the configured path rather
			// than the default one.
			switch ( aDeviceType ) {
				case CipherLab8300:
					return new TDeviceCipherLab8300(aAppWorkingDir, config, subsystemEventJournal);
				case CipherLab8300AG:
					return new TDeviceCPL8300AG(aAppWorkingDir, config, subsystemEventJournal);
				case ArgoxPA20:
					return new TDeviceArgoxPA20(aAppWorkingDir, config, subsystemEventJournal);
				case ZebexZ9000:
					return new TDeviceZebexZ9000(aAppWorkingDir, config, subsystemEventJournal);
				case WindowsCE:
					return new TDeviceWinCE(aAppWorkingDir, config, subsystemEventJournal);
				case StocktakingDeviceSpoof:
					// The spoof device takes no directory, config or journal.
					return new TDeviceSpoof();
				default:
					throw new Exception(
						Messages.getInstance().getString("TStocktakingDeviceFactory.NieRozpoznany_typ_urzadzenia")
							+ aDeviceType.name()
					);
			}
		}
		catch ( Throwable e ) {
			throw new EStocktakingException(e.getMessage(), e);
		}
	}

	/**
	 * Tworzy obiekt kontrolera sekcji "StocktakingDevice" pliku konfiguracyjnego.
	 * @param aConfigParamController obiekt kontrolera parametrów konfiguracyjnych.
	 * @return obiekt kontrolera sekcji konfiguracyjnej.
	 */
	public static ISIngleSectionConfigParams
		createConfigStocktakingDevice(IConfigParamController aConfigParamController) {
		// All devices share the single "StocktakingDevice" section, the same one used for the
		// working-directory keys.
		return AppConfigFactory.createSingleSectionParams(aConfigParamController, ConfigSectionName);
		
	}

	/**
	 * Fabryka tworzy obiekt zarządzający kolekcją terminali inwentaryzacyjnych.
	 * <p>
	 * @param aAppWorkingDir katalog roboczy aplikacji.
	 * @param aConfigParamController obiekt kontrolera parametrów (nie może być
	 * równy null).
	 * @param aEventJournal domyślny dziennik zdarzeń.
	 * @return kontroler kolekcji terminali inwentaryzacyjnych.
	 */
	public static IStocktakingDeviceController createStocktakingDeviceController(
		String aAppWorkingDir,
		IConfigParamController aConfigParamController,
		IEventJournal aEventJournal
	) {
		return new TStocktakingDeviceController(aAppWorkingDir, aConfigParamController, aEventJournal);
	}

	/**
	 * Fabryka tworzy i zwraca obiekt atrapy kontrolera terminali inwentaryzacyjnych. Atrapa nie zawiera urządzenia,
	 * kolekcja urządzeń jest zawsze pusta.
	 * @return atrapa kontrolera kolekcji terminali inwentaryzacyjnych.
	 */
	public static IStocktakingDeviceController createSpoofController() {
		// Every method reports no devices and refuses every change, so callers need no null checks
		// when no real controller is wanted.
		return new IStocktakingDeviceController() {
			@Override
			public IStocktakingDevice[] getAvailableDevices() {
				return new IStocktakingDevice[0];
			}

			@Override
			public boolean addDevice(TStocktakingDeviceFactory.StocktakingDevice aDeviceType) {
				return false;
			}

			@Override
			public boolean isAvailable(TStocktakingDeviceFactory.StocktakingDevice aDeviceType) {
				return false;
			}

			@Override
			public boolean removeDevice(TStocktakingDeviceFactory.StocktakingDevice aDeviceType) {
				return false;
			}
			
		};
	}
}

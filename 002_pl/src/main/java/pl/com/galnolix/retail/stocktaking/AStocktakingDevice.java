package pl.com.galnolix.retail.stocktaking;

import java.io.File;
import java.util.ArrayList;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigEditor;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Abstrakcyjna implementacja urządzenia do inwentaryzacji
 */
public abstract class AStocktakingDevice implements IStocktakingDevice {
	/**
	 * kodowanie
	 */
	protected static String Encoding = "windows-1250";

	/**
	 * Ścieżka robocza do folderu w którym generowane są pliki eksportowe i w którym sa poszukiwane pliki importowe
	 */
	protected File workDir;

	/**
	 * Used as a raw prefix in checkNecessaryFile, so it must end with a separator for the file
	 * name to land inside the folder.
	 */
	protected String path;

	/**
	 * Event Journal
	 */
	protected IEventJournal logger;

	/**
	 * Dekoder kodów ze zmienną zakodowaną ceną
	 */
	protected TStocktaingWeightedCodeDecision weightedCodeDecision = null;

	/**
	 * Nazwa konfiguracji
	 */
	protected String locName = "";

	/**
	 * Typ konfiguracji
	 */
	protected TStocktakingDeviceFactory.StocktakingDevice locType = null;

	/**
	 * Parametry konfiguracji
	 */
	protected ArrayList<ISingleParamDef> locParams = new ArrayList<ISingleParamDef>();

	/**
	 * Konfiguracja przechowywana w plikach konfiguracyjnych
	 */
	protected ISIngleSectionConfigParams locConfig = null;

	public String getDeviceName() {
		return locName;
	}

	public TStocktakingDeviceFactory.StocktakingDevice getDeviceType() {
		return locType;
	}

	public boolean configure(IConfigEditor editor) throws Exception {
		String shortName;
		// Edits are made on duplicates so a cancelled dialog leaves the current parameters
		// untouched.
		ISingleParamDef[] defs = new ISingleParamDef[locParams.size()];
		for (int i = 0; i < locParams.size(); i++)
			defs[i] = locParams.get(i).duplicate();

		boolean editConfig = editor.editConfig(defs);

		// Only on confirmation are the edited copies taken over and persisted.
		if (editConfig) {
			locParams.clear();
			for (int i = 0; i < defs.length; i++) {
				locParams.add(defs[i]);
				shortName = defs[i].getShortName();

				// These price-type parameters are stored as the chosen option index, every other
				// parameter as its text value.
				if (shortName.equalsIgnoreCase("WinCEPriceType") || shortName.equalsIgnoreCase("ArgoxPA20PriceType")
						|| shortName.equalsIgnoreCase("CipherLab8300PriceType")
						|| shortName.equalsIgnoreCase("CPL8300AG_PriceType")
						|| shortName.equalsIgnoreCase("ZebexZ9000PriceType")) {
					locConfig.writeParamAsInt(shortName, defs[i].getValueIndex());
				} else {
					locConfig.writeParamAsString(shortName, defs[i].getValue());
				}
			}
		}
		return editConfig;
	}

	public String getName() {
		return locName;
	}

	/**
	 * Ładuje konfigurację
	 */
	protected void loadConfig() {
		ISingleParamDef def;
		for (int i = 0; i < locParams.size(); i++) {
			def = locParams.get(i);
			// Each parameter falls back to its own default when the section has no entry for it.
			def.setValue(locConfig.readParamAsStringWithDefault(def.getShortName(), def.getDefaultValue()));
		}
	}

	protected AStocktakingDevice(String locName, TStocktakingDeviceFactory.StocktakingDevice locType,
			ISIngleSectionConfigParams locConfig) {
		super();
		this.locName = locName;
		this.locType = locType;
		this.locConfig = locConfig;
	}

	/**
	 * Sprawdza czy istnieje wymagany plik
	 */
	protected boolean checkNecessaryFile(String fileName) {
		// Path and name are joined as plain strings, with no separator added between them.
		File file = new File(path + fileName);
		return file.exists() && file.isFile();
	}

	/**
	 * Tworzy wyjątek informujący o błędzie urządzenia
	 * 
	 * @param errorNumber
	 *            kod błędu
	 * @return obiekt wyjątku <code>IllegalStateException</code> lub <code>null</code> dla kodu 0
	 */
	protected IllegalStateException createException(int errorNumber) {
		// kod błędu 0 oznacza że nie ma błędu
		if (errorNumber == 0)
			return null;

		// The message is the same for every nonzero code; only the number in the text differs.
		String tresc = Messages.getInstance().getString("TDeviceCipherLab8300.Nie_rozpoznany_numer_bledu");

		return new IllegalStateException(Messages.getInstance().getString(
				"TDeviceCipherLab8300.Numer_bledu")
				+ errorNumber + "] = " + tresc);
	}

	/**
	 * Pads to the given length with the fill character, at the front when prependOrAppend is true,
	 * else at the end. Example: "12", '0', 5, true gives "00012". Text already at or over the
	 * length is returned unchanged, never cut.
	 */
	protected String createConstLenghtString(String locName, char fill, int length, boolean prependOrAppend) {
		String ret = locName;
		int locNameLenght = locName.length();
		for (int k = 0; k < length - locNameLenght; k++) {
			if (prependOrAppend)
				ret = fill + ret;
			else
				ret = ret + fill;
		}
		return ret;
	}
}

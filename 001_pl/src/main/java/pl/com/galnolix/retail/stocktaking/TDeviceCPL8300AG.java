/*
 * Drives a CipherLab 8300 terminal through external programs kept in a work directory under the
 * given temp path. Export checks each product and writes comma-separated windows-1250 lines to
 * data.tmp, then renames it to data.imp and runs dlookup.exe with the port number, speed code and
 * interface code. Import deletes any old datainfo.imp, runs the reader program chosen by the
 * interface parameter, and parses that file line by line into an EDI document. The three
 * parameters are built once in the constructor and later looked up by short name. Unknown
 * interface or speed values are logged, reset in the config and replaced by defaults, while a
 * non-zero exit code from a program ends the transfer with EStocktakingException.
 */
package pl.com.galnolix.retail.stocktaking;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.documentimport.IDocumentEdiData;
import pl.com.galnolix.retail.stocktaking.TStocktakingDeviceFactory.StocktakingDevice;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TDeviceCPL8300AG extends AStocktakingDevice {

	protected TDeviceCPL8300AG(String tmpPath, ISIngleSectionConfigParams config, IEventJournal locLogger) {
		super("TORELL CipherLab 8300 AG", StocktakingDevice.CipherLab8300AG, "AG CIPHERLAB", "Torell", config);

		// The work directory name is joined without a separator, so "/tmp/" gives
		// "/tmp/cpltorellag" while "/tmp" would give "/tmpcpltorellag".
		String workDirPath = tmpPath + "cpltorellag";
		workDir = new File(workDirPath);
		workDir.mkdirs();
		// path always ends with the separator, so every file name below is simply appended to it.
		path = workDir.getAbsolutePath() + File.separator;
		logger = locLogger;

		// createParams reads locConfig, so it must run after super has stored the config.
		createParams();

	}

	@Override
	public void exportProducts(IStocktakingExportData data) throws EStocktakingException {

		// The cache is cleared so the weighted-code setting is read again from the config on every
		// export.
		weightedCodeDecision = null;
		try {
			String lookup = "dlookup.exe";
			// dlookup.exe is not created here; it must already be in the work directory.
			if (!checkNecessaryFile(lookup)) {
				throw new Exception("W katalogu roboczym [" + workDir.getAbsolutePath() + "] brak wymaganego pliku " + lookup);
			}

			// This is checked before any file is written, so an unsupported code page fails
			// without touching data.imp.
			if (!Charset.isSupported(Encoding)) {
				throw new Exception("Błąd maszyny wirtualnej Javy - brak wsparcia dla obsługi strony kodowej [" + Encoding + "]");
			}

			String ediFileName = createUploadProductFile(data);

			String product_to_upload_order = createUploadProductOrder(ediFileName);

			File f;
			f = new File(path + "load.ini");
			if (f.exists()) {
				f.delete();
			}

			// runProcess reports a non-zero exit code as IllegalStateException. Only that case
			// becomes a message-only EStocktakingException; other failures go to the outer
			// handler.
			try {
				runProcess(product_to_upload_order);
			} catch (IllegalStateException ex) {// złapanie tylko tego wyjątki, reszta i tak leci niżej
				throw new EStocktakingException(ex.getMessage());
			}

		} catch (Throwable ex) {
			// Errors that are already EStocktakingException are rethrown unchanged. Anything else,
			// such as an IOException or the RuntimeException from getPortNumber, is wrapped under
			// a generic message.
			if (ex instanceof EStocktakingException) {
				throw (EStocktakingException) ex;
			}

			throw new EStocktakingException("Ładowanie produktów na inwentaryzator CipherLab8300", ex);
		}

	}

	@Override
	public IDocumentEdiData importStocks() throws EStocktakingException {

		try {
			// The reader program depends on the interface parameter and must exist in the work
			// directory.
			String downloadFileName = getFileNameForInterface();

			if (!checkNecessaryFile(downloadFileName)) {
				throw new EStocktakingException("W katalogu roboczym [" + workDir.getAbsolutePath() + "] brak wymaganego pliku " + downloadFileName);
			}

			if (!Charset.isSupported(Encoding)) {
				throw new EStocktakingException("Błąd maszyny wirtualnej Javy - brak wsparcia dla obsługi strony kodowej [" + Encoding + "]");
			}

			String file_exec = "datainfo.imp";
			// The old output file is removed first, so the existence check after the run only
			// passes for a file that this run created.
			File f = new File(path + file_exec);
			if (f.exists()) {
				f.delete();
			}

			String file_from_device_order = createDownloadProductOrder(downloadFileName, file_exec);

			try {
				runProcess(file_from_device_order);
			} catch (IllegalStateException ex) {// złapanie tylko tego wyjątki, reszta i tak leci niżej
				throw new EStocktakingException(ex.getMessage());

			}

			File ediFile = new File(path + file_exec);
			if (!ediFile.exists()) {
				throw new EStocktakingException("W katalogu roboczym [" + workDir.getAbsolutePath() + "] brak spodziewanego pliku " + ediFile.getName());
			}

			// Parse errors on single lines are logged inside getProducts and do not fail the
			// import; only I/O errors do.
			return getProducts(ediFile);

		} catch (Throwable ex) {

			if (ex instanceof EStocktakingException) {
				throw (EStocktakingException) ex;
			}
			throw new EStocktakingException("Pobieranie produktów z inwentaryzator CipherLab8300", ex);
		}

	}

	@Override
	public boolean isProductNameSupported() {
		return false;
	}

	@Override
	public boolean isProductPriceSupported() {
		return false;
	}

	@Override
	public boolean showProgresWindow() {
		return false;
	}

	/**
	 * Returns true only for an existing regular file, not a directory, in the work directory.
	 */
	private boolean checkNecessaryFile(String fileName) {
		File f = new File(path + fileName);
		return f.exists() && f.isFile();

	}

	/**
	 * Decides whether a product is uploaded. An empty name or barcode, a barcode longer than 13
	 * characters, or a weighted barcode (one containing '?') under NotExport rejects it with a
	 * warning. A price or stock out of range only logs a warning; NumbetToString sends such a
	 * value as zero. An exception, for example from a null name, propagates, and
	 * createUploadProductFile logs it for that product.
	 */
	private boolean checkUploadProduct(IStocktakingExportData data, int productIndex) throws Exception {
		String name = data.getProductName(productIndex).trim();
		String kod = data.getProductBarcode(productIndex).trim();
		INumber stock = data.getProductStock(productIndex);
		INumber price = data.getProductPrice(productIndex).moveDecimalPoint(2);
		// This upper bound is shared with codeUploadProductLine.
		INumber maxLimit = TNumbersFactory.createNumber(99999);

		if (name.length() == 0) {
			logger.logEvent(Level.WARNING, "Towaru o kodzie " + kod + " nie możwa wysłać z powodu braku nazwy.");
			return false;
		}
		if (kod.length() == 0) {
			logger.logEvent(Level.WARNING, "Towaru o nazwie " + name + " nie możwa wysłać z powodu braku kodu kreskowego.");
			return false;
		}

		if (kod.length() > 13) {
			logger.logEvent(Level.WARNING, "Kod [" + kod + "] jest niewłaściwy, nie wysyłam");
			return false;
		}
		// wysłanie kodu ważonego
		if (kod.contains("?")) {
			// The decision is read once per export and then cached in weightedCodeDecision.
			switch (getStocktaingWeightedCodeDecision()) {
			case Export:
				logger.logEvent(Level.WARNING, "Kod " + kod + " jest ważony, wysyłam całość");
				break;
			case ExportConstantPart:
				logger.logEvent(Level.WARNING, "Kod " + kod + " jest ważony, wysyłam cześć całkowitą");

				break;
			case NotExport:
				logger.logEvent(Level.WARNING, "Kod " + kod + " jest ważony, nie wysyłam");
				return false;
			default:
				break;
			}
		}

		if (price.isNegative() || price.compareTo(maxLimit) > 0) {
			logger.logEvent(Level.WARNING, "Towar " + name + " zostanie wysłany z zerową ceną");
		}

		if (stock.isNegative() || stock.compareTo(maxLimit) > 0) {
			logger.logEvent(Level.WARNING, "Towar " + name + " zostanie wysłany z zerową ceną");
		}

		return true;
	}

	/**
	 * Builds one CRLF-terminated line "barcode,name,price,stock" for one barcode of the product,
	 * with the name trimmed and cut to 14 characters.
	 */
	private String codeUploadProductLine(IStocktakingExportData data, String kod, int productIndex) throws Exception {

		String ret = "";

		String comma = ",";

		String name = data.getProductName(productIndex).trim();
		INumber stock = data.getProductStock(productIndex);
		INumber price = data.getProductPrice(productIndex);
		INumber maxLimit = TNumbersFactory.createNumber(99999);

		int maxsize = 14;// max wielkość nazwy

		// For example, the 17-character name "Chleb razowy 500g" is cut to "Chleb razowy 5".
		if (name.length() > maxsize) {
			name = name.substring(0, maxsize);
		}

		// wysłanie kodu ważonego
		if (kod.contains("?")) {
			switch (getStocktaingWeightedCodeDecision()) {
			case Export:// wysyłam wszystko abc?ab
				break;
			case ExportConstantPart:// wysyłam tylko abc
			case NotExport:// kod nie występuje, nie będzie porównywany
				kod = kod.replace("?", "");
				break;
			default:
				break;
			}
		}
		ret = kod + comma;
		ret += name;

		ret += comma;
		// Price is formatted with quantity=false, which always gives two decimals; stock uses
		// true, so its number of decimals depends on its size.
		ret += NumbetToString(price, maxLimit, false);
		ret += comma;
		ret += NumbetToString(stock, maxLimit, true);
		ret += newLine;
		return ret;
	}

	/**
	 * Builds the reader command: the executable path, a space, the output file path, then
	 * comma-separated port number, speed code and eight fixed values. For example, COM2 at 38400
	 * gives "<path>232_read.exe <path>datainfo.imp,2,3,1,1,1,1,0,0,0,1".
	 */
	private String createDownloadProductOrder(String fileName, String file_to_import) {
		String comma = ",";
		String order = path + fileName + " " + path + file_to_import;// ścieżka do pliku .exe, po spacji nazwa pliku z danymi i po przecinku parametry

		order += comma + String.valueOf(getPortNumber());
		order += comma + String.valueOf(getPortSpeed());
		// pozostałe parametry transmisji przekazywane jako stałe
		order += comma + String.valueOf(1);
		order += comma + String.valueOf(1);
		order += comma + String.valueOf(1);
		order += comma + String.valueOf(1);
		order += comma + String.valueOf(0);
		order += comma + String.valueOf(0);
		order += comma + String.valueOf(0);
		order += comma + String.valueOf((String.valueOf(1)));

		return order;
	}

	/**
	 * Returns null for exit code 0, so runProcess throws only when the program fails.
	 */
	private IllegalStateException createException(int errorCode) {
		if (errorCode == 0) {
			return null;
		}
		return new IllegalStateException("Numer błędu otrzymany z urządzenia [" + errorCode + "]");
	}

	/**
	 * Creates the interface, port and bit rate parameters, in that order, and loads each current
	 * value from the config, using the default when none is stored.
	 */
	private void createParams() {

		ISingleParamDef param;
		ISingleParamDef.ParamValueType valueType;

		// Interfejs
		String shortname = "CPL8300AG_Interface";
		String name = "Interfejs";
		String defaultValue = "RS232";
		valueType = ISingleParamDef.ParamValueType.vt_IndexedList;
		// getFileNameForInterface and getLookupInterface match these labels. Renaming one makes
		// both fall back to their RS232 results.
		String[] index = new String[] { "RS232", "Dok komunikacyjny", "IrDa", "Modem" };
		param = SingleParamDefFactory.createSingleParamDef(shortname, valueType, name, defaultValue, index);
		// ładowanie wartości z configu
		param.setValue(locConfig.readParamAsStringWithDefault(param.getShortName(), param.getDefaultValue()));
		locParams.add(param);

		// Port
		shortname = "CPL8300AG_Port";
		name = "Port RS232";
		defaultValue = "COM1";
		valueType = ISingleParamDef.ParamValueType.vt_StringList;
		// getPortNumber strips "COM" from the value, so entries must keep the COMn form.
		index = new String[] { "COM1", "COM2", "COM3", "COM4" };
		param = SingleParamDefFactory.createSingleParamDef(shortname, valueType, name, defaultValue, index);
		param.setValue(locConfig.readParamAsStringWithDefault(param.getShortName(), param.getDefaultValue()));
		locParams.add(param);

		// Prędkość
		shortname = "CPL8300AG_BitRate";
		name = "Prędkość (b/s)";
		defaultValue = "115200";
		valueType = ISingleParamDef.ParamValueType.vt_IndexedList;
		// Each speed listed here has a code in getPortSpeed. A speed added without a code would be
		// logged and sent as code 1.
		index = new String[] { "9600", "19200", "38400", "57600", "115200" };
		param = SingleParamDefFactory.createSingleParamDef(shortname, valueType, name, defaultValue, index);
		param.setValue(locConfig.readParamAsStringWithDefault(param.getShortName(), param.getDefaultValue()));
		locParams.add(param);

	}

	/**
	 * Deletes any old data.imp and data.tmp, writes to data.tmp and renames it to data.imp only
	 * after the writer is closed, so data.imp appears only when complete. The old data.imp is
	 * removed because renameTo can fail when the target exists. A product that throws is logged
	 * and skipped, and the rest are still written.
	 */
	private String createUploadProductFile(IStocktakingExportData data) throws Exception {
		File dataFile, dataTmp;
		String productData, dataname, datatmp;
		OutputStreamWriter out;
		dataname = "data.imp";
		datatmp = "data.tmp";
		productData = path + dataname;

		File f = new File(productData);
		if (f.exists()) {
			f.delete();
		}

		dataTmp = new File(path + datatmp);
		if (dataTmp.exists()) {
			dataTmp.delete();
		}

		dataFile = new File(path + dataname);
		out = new OutputStreamWriter(new FileOutputStream(dataTmp), Encoding);
		{
			for (int i = 0; i < data.getItemCount(); i++) {
				try {
					// Writes one line per barcode from getProductBarcodeTab, so a product with
					// three barcodes gives three lines with the same name, price and stock.
					if (checkUploadProduct(data, i))
						for (String kod : data.getProductBarcodeTab(i))
							out.write(codeUploadProductLine(data, kod, i));
				} catch (Exception e) {
					logger.logEvent(Level.SEVERE, "Ładowanie produktów na inwentaryzator CipherLab8300", e);
				}
			} // for
		}
		out.close();

		dataTmp.renameTo(dataFile);

		// Only the file name is returned; createUploadProductOrder puts path in front of it.
		return dataFile.getName();
	}

	/**
	 * For example, COM1, 115200 and Modem give "<path>dlookup.exe <path>data.imp,1,1,3".
	 */
	private String createUploadProductOrder(String dataFileName) {

		String comma = ",";
		String order = path + "dlookup.exe" + " " + path + dataFileName;// ścieżka do pliku .exe, po spacji nazwa pliku z danymi i po przecinku parametry
		order += comma + String.valueOf(getPortNumber());
		order += comma + String.valueOf(getPortSpeed());
		order += comma + String.valueOf(getLookupInterface());
		return order;
	}

	/**
	 * Accepts two layouts after trimming each field. "5901234, 12" sets only barcode and quantity,
	 * while four fields set barcode, name, price and quantity. Any other field count or a number
	 * that cannot be parsed becomes an EStocktakingException.
	 */
	private TStocktakingImportDocEdiItem decodeDownloadProductLine(String line) throws EStocktakingException {

		try {

			TStocktakingImportDocEdiItem ediItem = new TStocktakingImportDocEdiItem();

			String[] tab;
			String kod, name;
			INumber price, stock;

			tab = line.split(",");

			for (int i = 0; i < tab.length; i++) {
				tab[i] = tab[i].trim();
			}

			if (tab.length == 2) {
				kod = tab[0];
				stock = TNumbersFactory.createNumber(tab[1]);
				ediItem.setBarcode(kod);

				ediItem.setQuantity(stock);
				return ediItem;
			}

			if (tab.length != 4)
				throw new Exception("Nie rozpozany format: [" + line + "]");

			kod = tab[0];
			name = tab[1];
			price = TNumbersFactory.createNumber(tab[2]);
			stock = TNumbersFactory.createNumber(tab[3]);

			ediItem.setBarcode(kod);
			ediItem.setProductName(name);
			ediItem.setPrice(price);
			ediItem.setQuantity(stock);

			return ediItem;
		} catch (Throwable ex) {
			throw new EStocktakingException("Błąd przy parsowaniu otrzymanej linii towaru", ex);
		}

	}

	/**
	 * Maps the interface value, ignoring case, to a reader program: RS232 and IrDA share
	 * 232_read.exe, the dock uses ir_read.exe and the modem uses modem_read.exe. An unknown value
	 * or a missing parameter is logged, stored in the config as RS232 and treated as 232_read.exe.
	 * Only the stored config is reset; the parameter in memory keeps its old value, and write
	 * errors are ignored.
	 */
	private String getFileNameForInterface() {

		for (ISingleParamDef p : locParams) {

			if (p.getShortName().compareToIgnoreCase("CPL8300AG_Interface") != 0) {
				continue;
			}

			String value = ((ISingleParamDef) p).getValue();

			if (value.compareToIgnoreCase("RS232") == 0 || value.compareToIgnoreCase("IrDA") == 0) {
				return "232_read.exe";
			}

			if (value.compareToIgnoreCase("Dok komunikacyjny") == 0) {
				return "ir_read.exe";
			}

			if (value.compareToIgnoreCase("Modem") == 0) {
				return "modem_read.exe";
			}

			logger.logEvent(Level.SEVERE, "Nierozpoznany interfejs urządzenia : " + value);
			try {
				locConfig.writeParamAsString("CPL8300AG_Interface", "RS232");
			} catch (EAppConfigException e1) {
			}
			return ("232_read.exe");// domyślnie, nie blokuje programu

		}

		logger.logEvent(Level.SEVERE, "Brak parametru interfejsu urządzenia : ");
		try {
			locConfig.writeParamAsString("CPL8300AG_Interface", "RS232");
		} catch (EAppConfigException e1) {
		}
		return ("232_read.exe");// domyślnie, nie blokuje programu

	}

	/**
	 * Uses the same matching and fallback as getFileNameForInterface, giving the code passed to
	 * dlookup.exe: 1 for RS232 or IrDA, 2 for the dock and 3 for the modem.
	 */
	private int getLookupInterface() {

		for (ISingleParamDef p : locParams) {

			if (p.getShortName().compareToIgnoreCase("CPL8300AG_Interface") != 0) {
				continue;
			}

			String value = ((ISingleParamDef) p).getValue();

			if (value.compareToIgnoreCase("RS232") == 0 || value.compareToIgnoreCase("IrDA") == 0) {
				return 1;
			}

			if (value.compareToIgnoreCase("Dok komunikacyjny") == 0) {
				return 2;
			}

			if (value.compareToIgnoreCase("Modem") == 0) {
				return 3;
			}

			logger.logEvent(Level.SEVERE, "Nierozpoznany interfejs urządzenia : " + value);
			try {
				locConfig.writeParamAsString("CPL8300AG_Interface", "RS232");
			} catch (EAppConfigException e1) {
			}
			return 1;// domyślnie, nie blokuje programu

		}

		logger.logEvent(Level.SEVERE, "Brak parametru interfejsu urządzenia : ");
		try {
			locConfig.writeParamAsString("CPL8300AG_Interface", "RS232");
		} catch (EAppConfigException e1) {
		}
		return 1;// domyślnie, nie blokuje programu

	}

	/**
	 * Optional config flag, false by default, that decides whether imported items are packed after
	 * reading.
	 */
	private boolean getPack() {
		boolean def = false;
		return locConfig.readParamAsBooleanWithDefault("PackImportProducts", def);
	}

	/**
	 * Upper-cases the value and strips "COM", so "com3" gives 3. Unlike the other lookups there is
	 * no fallback: a missing parameter throws a RuntimeException, which the export and import
	 * handlers wrap.
	 */
	private int getPortNumber() {
		for (ISingleParamDef p : locParams) {
			if (p.getShortName().compareToIgnoreCase("CPL8300AG_Port") == 0) {
				return TNumbersFactory.createNumber(((ISingleParamDef) p).getValue().toUpperCase().replace("COM", "")).asInt();
			}
		}

		throw new RuntimeException("Brak numeru portu COM");
	}

	/**
	 * Translates the bit rate into the speed code sent to the programs: 115200 gives 1, 57600
	 * gives 2, 38400 gives 3, 19200 gives 4 and 9600 gives 5. Any other number or an unparsable
	 * value is logged, stored in the config as 115200 and sent as 1. A missing parameter also
	 * gives 1 but leaves the config untouched.
	 */
	private int getPortSpeed() {
		for (ISingleParamDef p : locParams) {
			if (p.getShortName().compareToIgnoreCase("CPL8300AG_BitRate") == 0) {
				// utworzenie liczby i od razu obcięcie na inta
				try {
					int value = TNumbersFactory.createNumber(p.getValue()).asInt();
					switch (value) {
					case 115200:
						return 1;
					case 57600:
						return 2;
					case 38400:
						return 3;
					case 19200:
						return 4;
					case 9600:
						return 5;
					}

					logger.logEvent(Level.SEVERE, "Nierozpoznana szybkość portu com : " + value);
					try {
						locConfig.writeParamAsInt("CPL8300AG_BitRate", 115200);
					} catch (EAppConfigException e) {
					}
					return 1;// domyślnie, nie blokuje programu

				} catch (NumberFormatException ex) {
					try {
						locConfig.writeParamAsInt("CPL8300AG_BitRate", 115200);
					} catch (EAppConfigException e) {
					}
					logger.logEvent(Level.SEVERE, "Nierozpoznana szybkość portu com : " + p.getValue());
					return 1;// domyślnie, nie blokuje programu
				}
			}
		}

		logger.logEvent(Level.SEVERE, "Brak szybkości portu Com");
		return 1;// domyślnie, nie blokuje programu

	}

	/**
	 * Reads the file as windows-1250, one line at a time. A line that fails to parse is logged and
	 * skipped, so the document can hold fewer items than the file has lines. Packing, when
	 * enabled, runs only after every line has been added.
	 */
	private TStocktakingImportDocEdi getProducts(File ediFile) throws IOException {

		TStocktakingImportDocEdi edi = new TStocktakingImportDocEdi();

		FileInputStream fm;

		fm = new FileInputStream(ediFile);

		BufferedReader reader;
		reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(fm, 2048), Encoding), 128);
		String line;
		line = reader.readLine();
		while (line != null) {

			try {
				edi.addItem(decodeDownloadProductLine(line));
			} catch (EStocktakingException ex) {
				logger.logEvent(Level.SEVERE, ex.getMessage(), ex);
			}

			line = reader.readLine();

		}
		if (reader != null) {
			reader.close();
		}

		if (getPack()) {
			edi.pack();
		}

		return edi;
	}

	/**
	 * Reads WeightedCodeExport once and caches it until exportProducts clears the cache. A missing
	 * value means NotExport. valueOf is case-sensitive, so "export" does not match Export; such a
	 * value is logged and also treated as NotExport.
	 */
	private TStocktaingWeightedCodeDecision getStocktaingWeightedCodeDecision() {

		if (weightedCodeDecision == null) {
			String value;
			value = locConfig.readParamAsStringWithDefault("WeightedCodeExport", TStocktaingWeightedCodeDecision.NotExport.name());
			try {
				weightedCodeDecision = TStocktaingWeightedCodeDecision.valueOf(value);
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
				logger.logEvent(Level.SEVERE, "Błąd przy parsowaniu parametru [WeightedCodeExport]", ex);
				weightedCodeDecision = TStocktaingWeightedCodeDecision.NotExport;
			}
		}
		return weightedCodeDecision;
	}

	/**
	 * Values below zero or above the limit are sent as zero, and prices always get two decimals.
	 * For quantities, stock 12 uses 0.000, stock 12345 uses 0.00, and stock 100500 is over the
	 * limit, so it is sent as zero with 0.000.
	 */
	private String NumbetToString(INumber n, INumber limit, boolean quantity) {

		// n jest ujemna lub przekracza limit
		if (n.isNegative() || n.compareTo(limit) > 0) {
			n = TNumbersFactory.ZERO;
		}

		if (!quantity) {
			return n.toStringFormatted("0.00");
		}

		if (n.compareTo(TNumbersFactory.createNumber("100000")) >= 0) {
			return n.toStringFormatted("0.0");
		}
		if (n.compareTo(TNumbersFactory.createNumber("10000")) >= 0) {
			return n.toStringFormatted("0.00");
		}

		return n.toStringFormatted("0.000");

	}

	/**
	 * Code page for both the upload file and the parsed import file, checked with
	 * Charset.isSupported before each transfer.
	 */
	static private String Encoding = "windows-1250";
	private File workDir;
	private String path;
	private IEventJournal logger;
	private TStocktaingWeightedCodeDecision weightedCodeDecision = null;
	/**
	 * Upload lines end with CR LF on every platform.
	 */
	private String newLine = "\r\n";

	/**
	 * Runs the command through TTools, logging at FINE, and throws IllegalStateException for a
	 * non-zero exit code. When it returns normally, the value returned is therefore 0.
	 */
	private int runProcess(String command) throws IOException, InterruptedException {

		int errorCode = TTools.runProcess(command, logger, Level.FINE);

		IllegalStateException ex = createException(errorCode);
		if (ex != null) {
			throw ex;
		}

		return errorCode;
	}

}

/*
 * Drives a CipherLab 8300 stocktaking terminal through the external upload.exe and download.exe
 * programs kept in a "cipherlab" working directory. Export filters the products, writes them as
 * fixed-width comma-separated lines into prod.tmp, renames that to prod.imp and runs upload.exe
 * with port, speed and timeout switches. Import runs download.exe, which should leave prod.exp;
 * each line of it is parsed at fixed offsets into an item, and the file is then deleted. Both
 * entry points clear the cached timeout and weighted-code decision first, so those settings are
 * read from configuration once per operation. A nonzero exit code from the external program
 * becomes an exception carrying a mapped message.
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
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TDeviceCipherLab8300 extends AStocktakingDevice {

    /**
     * Used both to write prod.tmp and to read prod.exp; each operation first checks that the JVM
     * supports it.
     */
    private static String Encoding = "windows-1250";

    private File workDir;
    private String path;
    private String newLine = "\r\n";
    private IEventJournal logger;
    /**
     * Lazily filled caches, cleared at the start of exportProducts and importStocks.
     */
    TStocktaingWeightedCodeDecision weightedCodeDecision = null;
    Integer timeout = null;

    /**
     * basePath is concatenated directly with "cipherlab", so it must end with a separator for the
     * folder to sit inside it; path keeps a trailing separator so file names can be appended.
     */
    protected TDeviceCipherLab8300(String basePath, ISIngleSectionConfigParams config, IEventJournal logger) {
	super("ALDELIN CipherLab 8300 wer 1.92", TStocktakingDeviceFactory.StocktakingDevice.CipherLab8300, "1.92", "ALDELIN", config);

	workDir = new File(basePath + "cipherlab");
	workDir.mkdirs();
	path = workDir.getAbsolutePath() + File.separator;
	this.logger = logger;
	createParams();
    }

    @Override
    public void exportProducts(final IStocktakingExportData stocktakingExportData) throws EStocktakingException {
	timeout = null;
	weightedCodeDecision = null;
	try {
	    String necessaryFileName = "upload.exe";
	    if (!checkNecessaryFile(necessaryFileName)) {
		throw new Exception("W katalogu roboczym [" + workDir.getAbsolutePath()
			+ "] brak wymaganego pliku " + necessaryFileName);
	    }
	    if (!Charset.isSupported(Encoding)) {
		throw new Exception("Błąd maszyny wirtualnej Javy - brak wsparcia dla obsługi strony kodowej [" + Encoding + "]");
	    }
	    // The product file must be complete before the command line naming it is built and run.
	    String uploadProductOrder = createUploadProductOrder(createUploadProductFile(stocktakingExportData));
	    File loadFile = new File(path + "load.ini");
	    if(loadFile.exists()) loadFile.delete();
	    try {
		runProcess(uploadProductOrder);
	    } catch (IllegalStateException e) {
		throw new EStocktakingException(e.getMessage());
	    }

	} catch (Throwable e) {
	    if (e instanceof EStocktakingException) {
		throw (EStocktakingException) e;
	    }
	    throw new EStocktakingException("Ładowanie produktów na inwentaryzator CipherLab8300", e);
	}
    }

    @Override
    public IDocumentEdiData importStocks() throws EStocktakingException {
	timeout = null;
	weightedCodeDecision = null;
	try {
	    String necessaryFileName = "upload.exe";
	    if (!checkNecessaryFile(necessaryFileName)) {
		throw new EStocktakingException("W katalogu roboczym [" + workDir.getAbsolutePath()
			+ "] brak wymaganego pliku " + necessaryFileName);
	    }

	    if (!Charset.isSupported(Encoding)) {
		throw new EStocktakingException("Błąd maszyny wirtualnej Javy - "
			+ "brak wsparcia dla obsługi strony kodowej [" + Encoding + "]");
	    }

	    File loadFile = new File(path + "load.ini");
	    if(loadFile.exists()) loadFile.delete();
	    
	    // A successful run of download.exe is expected to create prod.exp in the working
	    // directory.
	    String donwloadProductOrder = createDownloadProductOrder();
	    try {
		runProcess(donwloadProductOrder);
	    } catch (IllegalStateException e) {
		throw new EStocktakingException(e.getMessage());
	    }

	    File prodExpfile = new File(path + "prod.exp");
	    if (!prodExpfile.exists()) {
		throw new EStocktakingException("W katalogu roboczym [" + workDir.getAbsolutePath() + "] brak spodziewanego pliku "
			+ prodExpfile.getName());
	    }

	    // getProducts deletes prod.exp after reading it, so a second import needs a fresh
	    // download.
	    return getProducts(prodExpfile);

	} catch (Throwable e) {
	    if (e instanceof EStocktakingException) {
		throw (EStocktakingException) e;
	    }
	    throw new EStocktakingException("Pobieranie produktów z inwentaryzator CipherLab8300", e);
	}
    }

    /**
     * Both are true because every upload line carries a name field and a price field.
     */
    @Override
    public boolean isProductNameSupported() {
	return true;
    }

    @Override
    public boolean isProductPriceSupported() {
	return true;
    }

    // <editor-fold defaultstate="collapsed" desc="implementations...">
    private boolean checkNecessaryFile(final String necessaryFileName) {
	File file = new File(path + necessaryFileName);
	return file.exists() && file.isFile();
    }

    /**
     * Decides whether an item is written at all: an empty name, an empty barcode, a barcode longer
     * than 13 characters, or a weighted code ("?") under NotExport returns false with a warning.
     * An out-of-range price or stock only warns, because codeUploadProductLine writes zero in its
     * place. The price is moved two places to hundredths, so with the 99999 limit the largest
     * price sent is 999.99.
     */
    private boolean checkUploadProduct(final IStocktakingExportData stocktakingExportData, int itemNo) throws Exception {
	String productName = stocktakingExportData.getProductName(itemNo).trim();
	String productBarcode = stocktakingExportData.getProductBarcode(itemNo).trim();
	INumber productStock = stocktakingExportData.getProductStock(itemNo);
	INumber productPrice = stocktakingExportData.getProductPrice(itemNo).moveDecimalPoint(2);

	INumber maxDigit = TNumbersFactory.createNumber(99999);

	if (productName.length() == 0) {
	    logger.logEvent(Level.WARNING, "Towaru o kodzie " + productBarcode + " nie możwa wysłać z powodu braku nazwy.");
	    return false;
	}

	if (productBarcode.length() == 0) {
	    logger.logEvent(Level.WARNING, "Towaru o nazwie " + productName + " nie możwa wysłać z powodu braku kodu kreskowego.");
	    return false;
	}

	if (productBarcode.length() > 13) {
	    logger.logEvent(Level.WARNING, "Kod [" + productBarcode + "] jest niewłaściwy, nie wysyłam");
	    return false;
	}

	if (productBarcode.contains("?")) {
	    switch (getStocktaingWeightedCodeDecision()) {
		case ExportConstantPart:
		    logger.logEvent(Level.WARNING, "Kod " + productBarcode + " jest ważony, wysyłam cześć całkowitą");
		    break;
		case Export:
		    logger.logEvent(Level.WARNING, "Kod " + productBarcode + " jest ważony, wysyłam całość");
		    break;
		case NotExport:
		    logger.logEvent(Level.WARNING, "Kod " + productBarcode + " jest ważony, nie wysyłam");
		    return false;
	    }
	}

	if (productPrice.isNegative() || productPrice.compareTo(maxDigit) > 0) {
	    logger.logEvent(Level.WARNING, "Towar " + productName + " zostanie wysłany z zerową ceną");
	}

	if (productStock.isNegative() || productStock.compareTo(maxDigit) > 0) {
	    logger.logEvent(Level.WARNING, "Towar " + productName + " zostanie wysłany z zerową ilością");
	}

	return true;
    }

    /**
     * Builds one 42-character line plus CRLF: name padded to 16, barcode to 13, price in
     * hundredths to 5, stock to 5, separated by commas. decodeDownloadProductLine reads the same
     * offsets back.
     */
    private String codeUploadProductLine(final IStocktakingExportData stocktakingExportData, String productBarcode, int itemNo) throws Exception {
	String fileLine = "";
	final String fileDelimiter = ",";

	String productName = stocktakingExportData.getProductName(itemNo).trim();
	INumber productStock = stocktakingExportData.getProductStock(itemNo);
	INumber productPrice = stocktakingExportData.getProductPrice(itemNo).moveDecimalPoint(2);

	INumber maxDigit = TNumbersFactory.createNumber(99999);

	if (productStock.isNegative() || productStock.compareTo(maxDigit) > 0) {
	    productStock = TNumbersFactory.ZERO;
	}

	if (productPrice.isNegative() || productPrice.compareTo(maxDigit) > 0) {
	    productPrice = TNumbersFactory.ZERO;
	}

	// The pattern trades decimal places for integer digits so the stock fits five characters: 3.5
	// picks "0.000", 42 picks "00.00", 123.4 picks "000.0", 1500 keeps "00000".
	String stockFormat = "00000";
	if (productStock.compareTo(TNumbersFactory.TEN) < 0) {
	    stockFormat = "0.000";
	} else if (productStock.compareTo(TNumbersFactory.HUNDRED) < 0) {
	    stockFormat = "00.00";
	} else if (productStock.compareTo(TNumbersFactory.THOUSAND) < 0) {
	    stockFormat = "000.0";
	}

	// The name is cut to the 16-character field, because padding never shortens a string.
	final int MAX_NAME_LEN = 16;
	if (productName.length() > MAX_NAME_LEN) {
	    productName = productName.substring(0, MAX_NAME_LEN);
	}

	// Export keeps the "?" characters; the other two choices strip them, leaving only the constant
	// part. This matters for extra barcodes of an item, which checkUploadProduct does not inspect.
	if (productBarcode.contains("?")) {
	    switch (getStocktaingWeightedCodeDecision()) {
		case ExportConstantPart:
		case NotExport:
		    productBarcode = productBarcode.replace("?", "");
		    break;

	    }
	}

	fileLine += createConstLenghtString(productName, ' ', MAX_NAME_LEN, false);
	fileLine += fileDelimiter;
	fileLine += createConstLenghtString(productBarcode, ' ', 13, false);
	fileLine += fileDelimiter;
	// The price is already in hundredths here, e.g. 12.34 becomes 1234.
	fileLine += createConstLenghtString(String.valueOf(productPrice.asInt()), ' ', 5, false);
	fileLine += fileDelimiter;
	fileLine += createConstLenghtString(productStock.toStringFormatted(stockFormat), ' ', 5, false);

	fileLine += newLine;

	return fileLine;
    }

    /**
     * Pads with fillChar at the front or back up to length. A longer source comes back unchanged,
     * because the loop does not run when fillCharCount is zero or negative.
     */
    private String createConstLenghtString(String source, char fillChar, int length, boolean front) {
	String dest = source;

	int sourceLen = source.length();
	int fillCharCount = length - sourceLen;

	for (int j = 0; j < fillCharCount; j++) {
	    if (front) {
		dest = fillChar + dest;
	    } else {
		dest = dest + fillChar;
	    }
	}

	return dest;
    }

    /**
     * Yields e.g. "<path>download.exe /p2 /b9600 /e900 "<path>prod.exp"". The /b switch is left
     * out at 115200, leaving only a double space.
     */
    private String createDownloadProductOrder() {
	String comNo = "/p" + String.valueOf(getPortNumber());

	int portSpeed = getPortSpeed();
	String speed = "";
	if (portSpeed != 115200) {
	    speed = "/b" + String.valueOf(portSpeed);
	}

	String timeout = "/e" + String.valueOf(getTimeout());

	return path + "download.exe" + " " + comNo + " " + speed + " " + timeout + " \"" + path + "prod.exp" + "\"";
    }

    /**
     * Both parameters start from stored configuration or their defaults and go into locParams,
     * where getPortNumber and getPortSpeed look them up by short name.
     */
    private void createParams() {

	ISingleParamDef portParam = SingleParamDefFactory.createSingleParamDef(
		"CipherLab8300Port",
		ISingleParamDef.ParamValueType.vt_StringList,
		"Port RS232",
		"COM1",
		new String[]{"COM1", "COM2", "COM3", "COM4"});
	portParam.setValue(locConfig.readParamAsStringWithDefault(portParam.getShortName(), portParam.getDefaultValue()));
	locParams.add(portParam);

	ISingleParamDef portSpeedParam = SingleParamDefFactory.createSingleParamDef(
		"CipherLab8300BitRate",
		ISingleParamDef.ParamValueType.vt_IndexedList,
		"Prędkość (b/s)",
		"115200",
		new String[]{"9600", "19200", "38400", "57600", "115200"});
	portSpeedParam.setValue(locConfig.readParamAsStringWithDefault(portSpeedParam.getShortName(), portSpeedParam.getDefaultValue()));
	locParams.add(portSpeedParam);
    }

    /**
     * Writing to prod.tmp and renaming it only at the end means prod.imp is never seen
     * half-written; an old prod.imp is removed first. An exception for one item is logged and that
     * item skipped, so the rest still export. Only the bare file name is returned, because
     * createUploadProductOrder prepends path.
     */
    private String createUploadProductFile(final IStocktakingExportData stocktakingExportData) throws Exception {
	String fileName = path + "prod.imp";
	String tmpFileName = path + "prod.tmp";

	File productFile = new File(fileName);
	if (productFile.exists()) {
	    productFile.delete();
	}

	File productTmpFile = new File(tmpFileName);
	if (productTmpFile.exists()) {
	    productTmpFile.delete();
	}

	OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(productTmpFile), Encoding);

	for (int i = 0; i < stocktakingExportData.getItemCount(); i++) {
	    try {
		if (!checkUploadProduct(stocktakingExportData, i)) {//sprawdzam czy zapisuaemy do pliku dany towar
		    continue;
		}
		// Every barcode of an accepted item gets its own line with the same name, price and stock.
		String[] barcodeTab = stocktakingExportData.getProductBarcodeTab(i);
		for (int j = 0; j < barcodeTab.length; j++) {

		    fw.write(codeUploadProductLine(stocktakingExportData, barcodeTab[j].trim(), i));
		}

	    } catch (Exception e) {
		logger.logEvent(Level.SEVERE, "Ładowanie produktów na inwentaryzator CipherLab8300", e);
	    }
	}
	fw.close();
	productTmpFile.renameTo(productFile);

	return productFile.getName();
    }

    /**
     * Same switch layout as createDownloadProductOrder, but it runs upload.exe and names the
     * product file just written.
     */
    private String createUploadProductOrder(String productFileName) {
	String comNo = "/p" + String.valueOf(getPortNumber());
	int portSpeed = getPortSpeed();
	String speed = "";
	if (portSpeed != 115200) {
	    speed = "/b" + String.valueOf(portSpeed);
	}
	String timeout = "/e" + String.valueOf(getTimeout());
	return path + "upload.exe" + " " + comNo + " " + speed + " " + timeout + " \"" + path + productFileName + "\"";
    }

    /**
     * Offsets mirror codeUploadProductLine: name 0-16, barcode 17-30, quantity 31-36, price 37-42
     * in hundredths, e.g. "1234" becomes 12.34. A shorter line throws, which is wrapped so
     * getProducts can log it and skip the line.
     */
    private TStocktakingImportDocEdiItem decodeDownloadProductLine(final String line) throws EStocktakingException {
	try {
	    TStocktakingImportDocEdiItem edi = new TStocktakingImportDocEdiItem();
	    edi.setProductName(line.substring(0, 16).trim());
	    edi.setBarcode(line.substring(17, 30).trim());
	    edi.setQuantity(TNumbersFactory.createNumber(line.substring(31, 36).trim()));
	    edi.setPrice(TNumbersFactory.createNumber(line.substring(37, 42).trim()).moveDecimalPoint(-2));

	    return edi;
	} catch (Throwable e) {
	    throw new EStocktakingException("Błąd przy parsowaniu otrzymanej linii towaru", e);
	}
    }

    /**
     * Read on every import, default false; when true the imported document is packed before it is
     * returned.
     */
    private boolean getPack() {
	return locConfig.readParamAsBooleanWithDefault("PackImportProducts", false);
    }

    /**
     * Strips "COM" from the value, so "COM3" gives 3; a missing parameter is a RuntimeException.
     */
    private int getPortNumber() {
	for (ISingleParamDef param : locParams) {
	    if (param.getShortName().compareToIgnoreCase("CipherLab8300Port") == 0) {
		return TNumbersFactory.createNumber(param.getValue().toUpperCase().replace("COM", "")).asInt();
	    }
	}

	throw new RuntimeException("Brak numeru portu COM");
    }

    /**
     * A value that does not parse as a number falls back to 115200 and writes it back to
     * configuration, and a failed write is ignored.
     */
    private int getPortSpeed() {
	for (ISingleParamDef param : locParams) {
	    if (param.getShortName().compareToIgnoreCase("CipherLab8300BitRate") == 0) {
		try {
		    INumber value = TNumbersFactory.createNumber(param.getValue());
		    return value.asInt();
		} catch (NumberFormatException e) {
		    try {
			locConfig.writeParamAsInt("CipherLab8300BitRate", 115200);
		    } catch (EAppConfigException ex) {
		    }

		    return 115200;
		}
	    }
	}

	throw new RuntimeException("Brak szybkości portu Com lub niedopuszczalna wartość");
    }

    /**
     * Lines that fail to decode are logged and skipped, so one bad line does not lose the rest of
     * the import.
     */
    private TStocktakingImportDocEdi getProducts(final File off) throws IOException {
	TStocktakingImportDocEdi result = new TStocktakingImportDocEdi();

	FileInputStream in = new FileInputStream(off);
	BufferedReader br = new BufferedReader(new InputStreamReader(new BufferedInputStream(in, 2048), Encoding), 128);

	String line = br.readLine();
	while (line != null) {
	    try {
		result.addItem(decodeDownloadProductLine(line));
	    } catch (EStocktakingException e) {
		logger.logEvent(Level.SEVERE, e.getMessage(), e);
	    }
	    line = br.readLine();
	}

	if (br != null) {
	    br.close();
	}
	off.delete();

	if (getPack()) {
	    result.pack();
	}

	return result;
    }

    /**
     * The "WeightedCodeExport" setting defaults to NotExport, and an unknown name is logged and
     * treated as NotExport. The result is cached until the next export or import.
     */
    private TStocktaingWeightedCodeDecision getStocktaingWeightedCodeDecision() {
	if (weightedCodeDecision == null) {
	    String value = locConfig.readParamAsStringWithDefault("WeightedCodeExport", TStocktaingWeightedCodeDecision.NotExport.name());
	    try {
		weightedCodeDecision = TStocktaingWeightedCodeDecision.valueOf(value);
	    } catch (IllegalArgumentException e) {
		e.printStackTrace();
		logger.logEvent(Level.SEVERE, "Błąd przy parsowaniu parametru [WeightedCodeExport]", e);
		weightedCodeDecision = TStocktaingWeightedCodeDecision.NotExport;
	    }
	}
	return weightedCodeDecision;
    }

    /**
     * The "Timeout" setting defaults to 900 and is cached like the weighted-code decision; it is
     * passed as the /e switch.
     */
    private Integer getTimeout() {
	if (timeout == null) {
	    timeout = new Integer(locConfig.readParamAsIntWithDefault("Timeout", 900));
	}
	return timeout;
    }

    /**
     * TTools runs the command; a nonzero exit code becomes an exception through createException,
     * so callers only see successful runs return.
     */
    private int runProcess(final String command) throws IOException, InterruptedException, IllegalStateException {
	int exitNo = TTools.runProcess(command, logger, Level.FINE);
	IllegalStateException exception = createException(exitNo);
	if (exception != null) {
	    throw exception;
	}
	return exitNo;

    }

    @Override
    public boolean showProgresWindow() {
	return false;
    }

    /**
     * Zero means success and yields null. Codes 1 to 15 get specific messages, any other nonzero
     * code a generic one, and the code number always appears in the text.
     */
    private IllegalStateException createException(final int exitNo) {
	if (exitNo == 0) {
	    return null;
	}

	String message = "Nierozpoznany numer błędu!";
	if (exitNo == 1) {
	    message = "Nie można otworzyć portu COM!\n podano numer „nieistniejącego” portu COM albo dany port jest już „zajęty” przez jakiś program lub sterownik";
	} else if (exitNo == 2) {
	    message = "Transmisja przerwana (naciśnięto ESC nakomputerze?)!";
	} else if (exitNo == 3) {
	    message = "Zły kierunek transmisji!";
	} else if (exitNo == 4) {
	    message = "Kolektor zakończył transmisję (naciśnięto ESC na kolektorze?)!";
	} else if (exitNo == 5) {
	    message = "Przekroczono ilość prób nawiązania łączności!";
	} else if (exitNo == 6) {
	    message = "Nie można utworzyć/otworzyć pliku!";
	} else if (exitNo == 7) {
	    message = "Transmisja przerwana (utrata synchronizacji)!";
	} else if (exitNo == 8) {
	    message = "Nieudany zapis do pliku lub odczyt z pliku!";
	} else if (exitNo == 9) {
	    message = "Nieudana inicjalizacja portu COM (nieprawidłowa szybkość?)!";
	} else if (exitNo == 10) {
	    message = "Nieudana inicjalizacja urządzenia IR (doku 80xx/83xx/85xx lub IR7xx)!";
	} else if (exitNo == 11) {
	    message = "Nieznany lub nieprawidłowy parametr w „linii komend”!";
	} else if (exitNo == 12) {
	    message = "Przekroczony czas oczekiwania!\n Przerwa w transmisji trwa dłużej niż 60 sekund.";
	} else if (exitNo == 13) {
	    message = "Plik jest zbyt duży by mógł zmieścić się w pamięci kolektora";
	} else if (exitNo == 14) {
	    message = "Za mało wolnego miejsca na dysku by odebrać plik z kolektora!";
	} else if (exitNo == 15) {
	    message = "Plik wysyłany do kolektora ma nieprawidłowy format!";
	}

	return new IllegalStateException("Numer błędu [" + exitNo + "] = " + message);
    }

    // </editor-fold>
}

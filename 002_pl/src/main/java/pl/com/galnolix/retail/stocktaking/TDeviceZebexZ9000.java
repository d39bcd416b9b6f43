/*
 * Drives a stocktaking handheld through the external program ciph8000.exe, which must sit in the
 * device's working directory. Export checks each product, writes tab-separated lines to
 * produkty.tmp, renames that file to produkty.txt, then runs the program with /e, the COM port,
 * the speed and the file. Import runs the program with /i, reads the kody.txt it leaves behind
 * into barcode and quantity items, deletes the file and may pack the result. Price level, port,
 * bit rate and working directory are registered in locParams when the object is built, and the
 * port and speed are later read back from there. The weighted-code decision is cached in a field
 * that each export and import clears first, so it is read from configuration once per operation.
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
import pl.com.galnolix.configurable.ISingleParamDefFile;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.exeapp.TProcess;
import pl.com.galnolix.retail.documentimport.IDocumentEdiData;
import pl.com.galnolix.retail.documentimport.IDocumentEdiItem;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Urządzenie <b>Zebex Z-9000</b> - urządzenie do inwentaryzacji obsługiwane
 * programem ciph8000.exe
 */
class TDeviceZebexZ9000 extends AStocktakingDevice {

    /**
     * Katalog domyśłny z głównym egzeczytowialnym programem
     *
     * @return nazwa katalogu
     */
    static String getDefaultWorkingDir() {
        return "zebexZ9000";
    }

    /**
     * Kontruktor zarządcy urzadzenia
     *
     * @param dir katalog roboczy
     * @param params param definiowane
     * @param logger loger zapisujący zdarzenia
     */
    protected TDeviceZebexZ9000(String dir, ISIngleSectionConfigParams params, IEventJournal logger) {
        super("Zebex Z-9000", TStocktakingDeviceFactory.StocktakingDevice.ZebexZ9000, params);
        // mkdirs creates the working directory if it is missing. Path keeps a trailing separator
        // so file names can be appended directly, as in path + "kody.txt".
        workDir = new File(dir);
        workDir.mkdirs();
        this.path = workDir.getAbsolutePath() + File.separator;
        this.logger = logger;
        // createParams fills locParams. getPortNumber and getPortSpeed search only locParams, so
        // without this call every export or import would throw a RuntimeException when it builds
        // its command.
        createParams();
    }

    @Override
    public void exportProducts(IStocktakingExportData data)
            throws EStocktakingException {
        String[] commandline;
        // Clearing the cache makes getStocktaingWeightedCodeDecision reread WeightedCodeExport, so
        // a setting changed since the last run applies to this export.
        weightedCodeDecision = null;
        try {
            final String name = "ciph8000.exe";
            if (!checkNecessaryFile(name)) {
                throw new Exception(Messages.getInstance().getString("TDeviceCipherLab8300.W_katalogu_roboczym") + workDir.getAbsolutePath()
                        + Messages.getInstance().getString("TDeviceCipherLab8300.Brak_wymaganego_pliku") + name);
            }
            if (Charset.isSupported(Encoding) == false) {
                throw new Exception(Messages.getInstance().getString("TDeviceCipherLab8300.Blad_maszyny_wirtualnej") + Encoding + "]");
            }
            // The upload file is written before the command is built because the command needs the
            // file name. runProcess throws IllegalStateException when createException maps the
            // exit code to one, and that is rethrown with the same message.
            String file = createUploadProductFile(data);
            commandline = createTableUploadProductOrder(file);
            try {
                runProcess(commandline);
            } catch (IllegalStateException e) {
                throw new EStocktakingException(e.getMessage());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (e instanceof EStocktakingException)
                throw (EStocktakingException) e;
            final String message = Messages.getInstance().getString("TDeviceCipherLab8300.Ladowanie_produktow_na_inwentaryzator");
            throw new EStocktakingException(message, e);
        } finally {
            // Closing in finally releases the export source whether the upload succeeded or
            // failed.
            data.close();
        }
    }

    @Override
    public boolean showProgresWindow() {
        return false;
    }

    @Override
    public IDocumentEdiData importStocks() throws EStocktakingException {
        // As in exportProducts, the cached weighted-code decision is cleared so configuration is
        // reread for this operation.
        weightedCodeDecision = null;
        String[] commandline;
        try {
            final String name = "ciph8000.exe";
            if (!checkNecessaryFile(name)) {
                throw new EStocktakingException(Messages.getInstance().getString("TDeviceCipherLab8300.W_katalogu_roboczym") + workDir.getAbsolutePath()
                        + Messages.getInstance().getString("TDeviceCipherLab8300.Brak_wymaganego_pliku") + name);
            }
            if (Charset.isSupported(Encoding) == false) {
                throw new EStocktakingException(Messages.getInstance().getString("TDeviceCipherLab8300.Blad_maszyny_wirtualnej_Java_brak_wspracia_dla_obslugi_strony_kodowej") + Encoding + "]");
            }
            // The import command carries no file argument. The program is expected to leave
            // kody.txt in the working directory, and if that file is missing after a successful
            // run, the import fails.
            commandline = createDownloadProductOrderAsTable();
            try {
                runProcess(commandline);
            } catch (IllegalStateException e) {
                throw new EStocktakingException(e.getMessage());
            }
            final File file = new File(this.path + "kody.txt");
            if (!file.exists()) {
                throw new EStocktakingException(Messages.getInstance().getString("TDeviceCipherLab8300.W_katalogu_roboczym") + workDir.getAbsolutePath()
                        + Messages.getInstance().getString("TDeviceCipherLab8300.Brak_spodziewanego_pliku") + file.getName());
            }
            // getProducts parses the file and deletes it. The existence check above therefore only
            // finds a file produced by this run, not one left by an earlier import.
            return getProducts(file);
        } catch (Throwable e) {
            if (e instanceof EStocktakingException)
                throw (EStocktakingException) e;
            final String message = Messages.getInstance().getString("TDeviceCipherLab8300.Pobireanie_produktow_na_inwentaryzator");
            throw new EStocktakingException(message, e);
        }
    }

    /**
     * Decides whether the product at index is sent at all, using its main barcode. It returns
     * false for an empty name, an empty barcode, a barcode longer than 13 characters, or a barcode
     * with '?' when the decision is NotExport. An out-of-range price or stock only logs a warning;
     * zeroing that value is left to codeUploadProductLine.
     */
    private boolean checkUploadProduct(IStocktakingExportData data,
                                       int index, boolean retailPrice) throws Exception {
		String name = data.getProductName(index).trim();
		String barcode = data.getProductBarcode(index).trim();
		INumber number = data.getProductStock(index);
		INumber price;
		if (retailPrice) {
			// The retail price is shifted two places right before the range check (12.34 becomes
			// 1234), so here the 99999 limit applies to the value in hundredths, as it does in
			// codeUploadProductLine.
			price = data.getProductPrice(index).moveDecimalPoint(2);
		} else {
			price = data.getProductPricePurchaseNetto(index);
		}
		INumber maxRange = TNumbersFactory.createNumber(99999);
		
		if (name.length() == 0) {
			logger.logEvent(Level.WARNING, Messages.getInstance().getString("TDeviceCipherLab8300.Towar_o_kodzie") + barcode +
							Messages.getInstance().getString("TDeviceCipherLab8300.Nie_mozna_wylsac_z_powodu_braku_nazwy"));
			return false;
		}
		if (barcode.length() == 0) {
			logger.logEvent(Level.WARNING,"Towaru o nazwie " + name +
							Messages.getInstance().getString("TDeviceCipherLab8300.Nie_mozna_wylsac_z_powodu_braku_kodu_kreskowego"));
			return false;
		}
		if (barcode.length() > 13) {
			logger.logEvent(Level.WARNING,Messages.getInstance().getString("TDeviceCipherLab8300.Kod")+barcode+
							Messages.getInstance().getString("TDeviceCipherLab8300.Nie_jest_wlasciwy_nie_wysylam"));
			return false;
		}
		
		// A '?' marks a weighted code. Export sends it whole, ExportConstantPart sends it with the
		// '?' removed, and NotExport skips the product.
		if (barcode.contains("?")) {
			switch(getStocktaingWeightedCodeDecision()) {
			case Export:
				logger.logEvent(Level.WARNING,Messages.getInstance().getString("TDeviceCipherLab8300.Kod2")+barcode+
						Messages.getInstance().getString("TDeviceCipherLab8300.Jest_wazony_wysylam_calosc"));
				break;
			case ExportConstantPart:
				logger.logEvent(Level.WARNING,Messages.getInstance().getString("TDeviceCipherLab8300.Kod2")+barcode+
								Messages.getInstance().getString("TDeviceCipherLab8300.Jest_wazony_wysylam_czesc_calkowita"));
				break;
			case NotExport:
				logger.logEvent(Level.WARNING, Messages.getInstance().getString("TDeviceCipherLab8300.Kod2") + barcode +
								Messages.getInstance().getString("TDeviceCipherLab8300.jest_wazony_nie_wysylam"));
				return false;
			}
		}
		
		// Both checks only warn and still let the product through. For example, a stock of 120000
		// exceeds 99999, so the product is logged and later sent with stock 0.
		if (price.isNegative() || price.compareTo(maxRange) > 0) {
			logger.logEvent(Level.WARNING,
							Messages.getInstance().getString("TDeviceCipherLab8300.Towar") + name + Messages.getInstance().getString("TDeviceCipherLab8300.Zostanie_wyslany_z_zerowa_cena"));
		}
		if (number.isNegative() || number.compareTo(maxRange) > 0) {
			logger.logEvent(Level.WARNING,Messages.getInstance().getString("TDeviceCipherLab8300.Towar") + name + Messages.getInstance().getString("TDeviceCipherLab8300.39"));
		}

        return true;
    }

    /**
     * Builds one upload line: barcode, name cut to 16 characters, index field "0", stock and
     * price, separated by tabs and ended by "\n". For example, the name "Mleko UHT 3,2% 1 litr"
     * becomes "Mleko UHT 3,2% 1". A stock or price that is negative or over 99999 is replaced by
     * zero.
     */
    private String codeUploadProductLine(IStocktakingExportData data,
                                         String barcode, int index, boolean detPrice) throws Exception {
        final String tab = "\t";
        String name = data.getProductName(index).trim();
        INumber stock = data.getProductStock(index);
        INumber price;
        if (detPrice) {
            price = data.getProductPrice(index);
        } else {
            price = data.getProductPricePurchaseNetto(index);
        }
        INumber maxRange = TNumbersFactory.createNumber(99999);
        if (stock.isNegative() || stock.compareTo(maxRange) > 0) {
            stock = TNumbersFactory.ZERO;
        }
        // Only the retail price is shifted before the range check. For example, 1234.56 becomes
        // 123456, which is over 99999, so it is sent as 0. A purchase price of 1234.56 is compared
        // unshifted and is sent as is.
        if (price.isNegative() || (detPrice ? price.moveDecimalPoint(2) : price).compareTo(maxRange) > 0) {
            price = TNumbersFactory.ZERO;
        }
        final int maxNameLength = 16;
        if (name.length() > maxNameLength)
            name = name.substring(0, maxNameLength);

        // Under ExportConstantPart every '?' is stripped, so "21234??????" becomes "21234"; under
        // Export the code is sent unchanged. createUploadProductFile already skips '?' codes under
        // NotExport, so this branch does not see them on that path.
        if (barcode.contains("?")) {
            switch (getStocktaingWeightedCodeDecision()) {
                case ExportConstantPart:
                case NotExport:
                    barcode = barcode.replace("?", "");
                    break;
            }
        }

        // [EAN-13][TAB][OPIS][TAB][INDEKS][TAB][ILOSC][TAB][CENA]
        /*
          EAN-13  : max 13 znaków, kod paskowy,
          OPIS    : max 16 znaków,
         */
        StringBuilder sb = new StringBuilder();
        sb.append(barcode);
        sb.append(tab);
        sb.append(name);
        sb.append(tab);
        sb.append("0");
        sb.append(tab);
        sb.append(stock.toStringFormatted("0.000"));
        sb.append(tab);
        sb.append(price.toStringFormatted("0.00"));
        sb.append("\n");
        return sb.toString();
    }

    private String[] createDownloadProductOrderAsTable() {

        // A port value of COM3 gives the argument "/COM3".
        String port = "/COM" + String.valueOf(getPortNumber());
        String speed = String.valueOf(getPortSpeed());
        String command = "/i";
        String execpath = this.path + "ciph8000.exe";
        return new String[]{"\"" + execpath + "\"", command, port, speed};
    }

    private boolean getPack() {
        // When the PackImportProducts setting is true, getProducts calls pack on the imported
        // document; it is off by default.
        return this.locConfig.readParamAsBooleanWithDefault("PackImportProducts", false);
    }

    /**
     * Reads WeightedCodeExport lazily, with NotExport as the default. valueOf is case-sensitive,
     * so a value such as "export" fails. It is then logged, replaced by NotExport and cached, so
     * the error is reported once per operation.
     */
    private TStocktaingWeightedCodeDecision getStocktaingWeightedCodeDecision() {
        if (weightedCodeDecision == null) {
            String key = "WeightedCodeExport";
            String def = TStocktaingWeightedCodeDecision.NotExport.name();
            String tmp = locConfig.readParamAsStringWithDefault(key, def);
            try {
                weightedCodeDecision = TStocktaingWeightedCodeDecision.valueOf(tmp);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                logger.logEvent(Level.SEVERE,
                        Messages.getInstance().getString("TDeviceCipherLab8300.Blad_przy_parsowaniu_parametru"), e);
                weightedCodeDecision = TStocktaingWeightedCodeDecision.NotExport;
            }
        }
        return weightedCodeDecision;
    }

    /**
     * Tworzy polecenie zapisujace produkty w urzadzeniu
     *
     * @param filename nazwa pliku z produktami
     * @return polecenie jako tablica argumentów
     */
    private String[] createTableUploadProductOrder(String filename) {

        // For example, COM2 at 115200 gives the arguments: quoted exe path, "/e", "/COM2",
        // "/115200" and the quoted full path of produkty.txt.
        String port = "/COM" + String.valueOf(getPortNumber());
        String speed = "/" + String.valueOf(getPortSpeed());
        String command = "/e";
        String execpath = this.path + "ciph8000.exe";
        return new String[]{"\"" + execpath + "\"", command, port, speed, "\"" + this.path + filename + "\""};
    }

    /**
     * Deletes any old produkty.txt and produkty.tmp, writes every line to the temporary file, and
     * only after closing it renames it to produkty.txt. It returns the bare file name, which
     * createTableUploadProductOrder prefixes with path.
     */
    private String createUploadProductFile(IStocktakingExportData data)
            throws Exception {
        final String fnOut = this.path + "produkty.txt";
        final String fnTmp = this.path + "produkty.tmp";
        File file = new File(fnOut);
        if (file.exists())
            file.delete();
        File tmp = new File(fnTmp);
        if (tmp.exists())
            tmp.delete();
        boolean detPrice = true;
        String key = "ZebexZ9000PriceType";
        String def = "0";
        // Only the stored value "1" selects the purchase net price. "0", the default, and any
        // other value keep the retail price.
        String tmpStrValue = this.locConfig.readParamAsStringWithDefault(key, def);
        if (tmpStrValue.equals("1"))
            detPrice = false;

        OutputStreamWriter oS = new OutputStreamWriter(new FileOutputStream(tmp), this.Encoding);
        int index;
        for (index = 0; index < data.getItemCount(); index++) {
            // An exception for one product is logged, and the loop continues with the next one.
            // Lines already written stay in the file.
            try {
                boolean sendProduct = checkUploadProduct(data, index, detPrice);
                if (sendProduct) {
                    String[] tab = data.getProductBarcodeTab(index);
                    // A product that passed checkUploadProduct gets one line per entry in its
                    // barcode table. Each entry is filtered again: entries that are empty, longer
                    // than 13 characters, or contain '?' under NotExport are skipped.
                    for (int i = 0; i < tab.length; i++) {
                        String barcodeData = tab[i].trim();
                        if (barcodeData.length() == 0 || barcodeData.length() > 13
                                || (barcodeData.contains("?") && getStocktaingWeightedCodeDecision() == TStocktaingWeightedCodeDecision.NotExport))
                            continue;
                        final String line = codeUploadProductLine(data, barcodeData, index, detPrice);
                        oS.write(line);
                    }
                }
            } catch (Exception e) {
                logger.logEvent(Level.SEVERE,
                        Messages.getInstance().getString("TDeviceCipherLab8300.Ladowanie_produktow_na_inwentaryzator"), e);
            }
        }
        oS.close();
        tmp.renameTo(file);
        return file.getName();
    }

    /**
     * Registers the four settings shown to the user. The price level index comes from the stored
     * "0" or "1", and any other value leaves the parameter's default. Port and bit rate load their
     * stored values, with COM1 and 115200 as defaults. The working directory parameter starts with
     * the current absolute path.
     */
    private void createParams() {
        String idx = "ZebexZ9000PriceType";
        ISingleParamDef param0 = SingleParamDefFactory.createSingleParamDef(idx,
                ISingleParamDef.ParamValueType.vt_IndexedList, "Poziom ceny", "Detaliczna", new String[]{"Detaliczna", "Zakupu"});
        String s = this.locConfig.readParamAsStringWithDefault(param0.getShortName(), "0");
        if (s.equals("0"))
            param0.setValueIndex(0);
        else if (s.equals("1"))
            param0.setValueIndex(1);
        this.locParams.add(param0);

        ISingleParamDef param1 = SingleParamDefFactory.createSingleParamDef("ZebexZ9000Port",
                ISingleParamDef.ParamValueType.vt_StringList, "Port RS232", "COM1", new String[]{"COM1", "COM2", "COM3", "COM4",
                        "COM5", "COM6", "COM7", "COM8", "COM9", "COM10"});

        param1.setValue(this.locConfig.readParamAsStringWithDefault(param1.getShortName(), param1.getDefaultValue()));
        this.locParams.add(param1);

        ISingleParamDef param2 = SingleParamDefFactory.createSingleParamDef("ZebexZ9000BitRate",
                ISingleParamDef.ParamValueType.vt_IndexedList, Messages.getInstance().getString("TDeviceCipherLab8300.Predkosc"), "115200", new String[]{"9600",
                        "19200", "38400", "57600", "115200"});

        param2.setValue(this.locConfig.readParamAsStringWithDefault(param2.getShortName(), param2.getDefaultValue()));
        this.locParams.add(param2);
        ISingleParamDefFile fold = SingleParamDefFactory.createSingleParamDefForDirectory("ZebexZ9000WorkingDir",
                Messages.getInstance().getString("AStocktakingDevice.Katalog_sterownika"), this.workDir.getAbsolutePath());

        locParams.add(fold);
    }

    /**
     * Splits on tabs: the first field is the barcode and the second the quantity, and further
     * fields are ignored. A line with no tab gives only a barcode, and an empty line gives an
     * empty barcode. For example, "5901234567890\t3" gives that barcode with quantity 3. A
     * quantity that fails to parse becomes an EStocktakingException, which getProducts logs before
     * skipping the line.
     */
    private TStocktakingImportDocEdiItem decodeDownloadProductLine(String line)
            throws EStocktakingException {
        try {
            String[] tab = line.split("\t");
            TStocktakingImportDocEdiItem edi = new TStocktakingImportDocEdiItem();
            if (tab.length > 0) {
                edi.setBarcode(tab[0].trim());
            }
            if (tab.length > 1) {
                edi.setQuantity(TNumbersFactory.createNumber(tab[1].trim()));
            }
            edi.setRecordType(IDocumentEdiItem.EdiItemRecordType.BarcodeQuantity);
            return edi;
        } catch (Throwable e) {
            throw new EStocktakingException(Messages.getInstance().getString("TDeviceCipherLab8300.Blad_przy_parsowaniu_otrzymanej_lini_towaru"), e);
        }
    }

    /**
     * Finds the bit-rate parameter by name, ignoring case. If its value makes the number
     * conversion throw NumberFormatException, 115200 is stored back (a failed write is ignored)
     * and returned. If no such parameter exists in locParams, a RuntimeException is thrown.
     */
    private int getPortSpeed() {

        String key = "ZebexZ9000BitRate";
        for (ISingleParamDef param : locParams) {
            if (param.getShortName().compareToIgnoreCase(key) == 0) {
                try {
                    return TNumbersFactory.createNumber(param.getValue()).asInt();
                } catch (NumberFormatException e) {
                    // niepoprawna wartość - zapis i użycie domyślnej prędkości
                    try {
                        locConfig.writeParamAsInt("ZebexZ9000BitRate", 115200);
                    } catch (EAppConfigException e1) {
                    }
                    return 115200;
                }
            }
        }
        throw new RuntimeException(Messages.getInstance().getString("TDeviceCipherLab8300.Brak_szybkosci_portu_COM_lub_nie_dopuszczalna_Wartosc"));
    }

    private int getPortNumber() {
        String key = "ZebexZ9000Port";
        for (ISingleParamDef param : locParams) {
            if (param.getShortName().compareToIgnoreCase(key) == 0) {
                // The value is upper-cased and "COM" is removed. For example, "com10" becomes "10"
                // and then port 10.
                String tmpStr = param.getValue().toUpperCase().replace("COM", "");
                return TNumbersFactory.createNumber(tmpStr).asInt();
            }
        }

        throw new RuntimeException(Messages.getInstance().getString("TDeviceCipherLab8300.Brak_numeru_portu_COM"));
    }

    /**
     * Reads kody.txt with the base class's Encoding, one item per line. Lines that fail to decode
     * are logged and skipped, so the import still returns the remaining items.
     */
    private TStocktakingImportDocEdi getProducts(File file) throws IOException {
        TStocktakingImportDocEdi edi = new TStocktakingImportDocEdi();

        FileInputStream fIn = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(new BufferedInputStream(fIn, 2048), this.Encoding), 128);
        String line = reader.readLine();
        while (line != null) {
            try {
                TStocktakingImportDocEdiItem item = decodeDownloadProductLine(line);
                edi.addItem(item);
            } catch (EStocktakingException e) {
                logger.logEvent(Level.SEVERE, e.getMessage(), e);
            }
            line = reader.readLine();
        }
        if (reader != null)
            reader.close();
        file.delete();
        if (getPack())
            edi.pack();
        return edi;
    }

    private int runProcess(String[] commandline) throws IOException,
            InterruptedException, IllegalStateException {
        // The program's output is logged at FINE. createException turns the exit code into an
        // exception or null, and only a non-null result stops the operation.
        int res = TProcess.runProcess(commandline, logger, Level.FINE);
        IllegalStateException er = createException(res);
        if (er != null) {
            throw er;
        }
        return res;
    }
}

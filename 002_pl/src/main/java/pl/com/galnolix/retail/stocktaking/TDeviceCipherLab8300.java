/*
 * Moves product data to and from a handheld barcode collector by running the external command-line
 * programs upload.exe and download.exe from a working directory. For export, products are checked,
 * written as fixed-width comma-separated lines to prod.tmp, renamed to prod.imp, and sent by
 * upload.exe with port, speed, timeout and file arguments. For import, download.exe writes
 * prod.exp, which is parsed line by line into an EDI document, then deleted and optionally packed.
 * A nonzero exit code from either program becomes an exception carrying a message for that code.
 * The timeout and weighted-code settings are read lazily from the config section and cached, and
 * both caches are cleared at the start of every transfer.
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
import pl.com.galnolix.exeapp.TProcess;
import pl.com.galnolix.retail.documentimport.IDocumentEdiData;
import pl.com.galnolix.retail.documentimport.IDocumentEdiItem;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TDeviceCipherLab8300 extends AStocktakingDevice {

    /**
     * Returns a relative name; used as a File it resolves against the process's current directory.
     */
    static String getDefaultWorkingDir() {
        return "cipherlab";
    }

    /**
     * Cached value of the TimeOut setting in seconds; null means not read yet, and getTimeout
     * fills it on first use.
     */
    Integer timeout = null;
    /**
     * CRLF line terminator appended to every line written to prod.imp.
     */
    private String newLine = "\r\n";

    private IEventJournal logger;

    // konstruktor
    protected TDeviceCipherLab8300(
            String workDir,
            ISIngleSectionConfigParams siteConfig,
            IEventJournal logger) {

        // Passes the device's display name, its factory type and the config section to the base
        // class, which provides the locConfig and locParams used below.
        super(Messages.getInstance().getString("TDeviceCipherLab8300.Aldelin_Cipher_lab_8300_wer_1_92"), TStocktakingDeviceFactory.StocktakingDevice.CipherLab8300, siteConfig);

        this.workDir = new File(workDir);
        // The result of mkdirs is ignored, so an existing directory or a failed creation both
        // continue silently.
        this.workDir.mkdirs();

        // path always ends with a separator so bare file names such as prod.imp can be appended
        // directly.
        this.path = this.workDir.getAbsolutePath() + File.separator;

        this.logger = logger;

        // Must run last: createParams reads locConfig and uses workDir, which is only set a few
        // lines above.
        createParams();
    }

    @Override
    public void exportProducts(IStocktakingExportData data) throws EStocktakingException {

        // inicjalizacja danych
        timeout = null;
        // Clearing both caches makes this export read the current config instead of values left
        // from an earlier transfer.
        weightedCodeDecision = null;

        try {
            final String uploadAppName = "upload.exe";

            // Stops before any file is written when the transfer program is not found in the
            // working directory.
            if (!checkNecessaryFile(uploadAppName)) {
                throw new Exception(
                        Messages.getInstance().getString("TDeviceCipherLab8300.W_katalogu_roboczym") + this.workDir.getAbsolutePath() + Messages.getInstance().getString("TDeviceCipherLab8300.Brak_wymaganego_pliku") + uploadAppName);
            }

            // Checked up front because the product file writer and the import reader both rely on
            // this charset, and a missing one would otherwise fail midway.
            if (!Charset.isSupported(Encoding)) {
                throw new Exception(
                        Messages.getInstance().getString("TDeviceCipherLab8300.Blad_maszyny_wirtualnej") + Encoding + "]");
            }

            // utworzenie pliku Products i przygotowanie parametrów do wywo³ania upload.exe
            String[] cmdarray = createTableUploadProductOrder(createUploadProductFile(data));

            // usuniêcie pliku load.ini przed transmisj¹
            File loadiniFile = new File(path + "load.ini");
            // A leftover load.ini is removed before the transfer; a failed delete is not reported.
            if (loadiniFile.exists()) {
                loadiniFile.delete();
            }

            try {
                // runProcess throws IllegalStateException for a nonzero exit code; its message is
                // kept in the EStocktakingException.
                runProcess(cmdarray);
            } catch (IllegalStateException e) {
                throw new EStocktakingException(e.getMessage());
            }
        } catch (Throwable e) {

            // The stack trace goes to standard error before the exception is passed on.
            e.printStackTrace();

            //wyrzucenie dalej komunikatu
            if (e instanceof EStocktakingException) {
                // Domain exceptions pass unchanged; anything else is wrapped with the generic
                // export message and kept as the cause.
                throw (EStocktakingException) e;
            } else {
                throw new EStocktakingException(
                        Messages.getInstance().getString("TDeviceCipherLab8300.Ladowanie_produktow_na_inwentaryzator"), e);
            }
        } finally {
            // zawsze zamknij dane
            data.close();
        }
    }

    @Override
    public IDocumentEdiData importStocks() throws EStocktakingException {

        // inicjalizacja danych
        timeout = null;
        // Same cache reset as in exportProducts, so the import reads the current timeout and
        // weighted-code settings.
        weightedCodeDecision = null;

        try {
            final String downloadAppName = "upload.exe";

            if (!checkNecessaryFile(downloadAppName)) {
                throw new EStocktakingException(
                        Messages.getInstance().getString("TDeviceCipherLab8300.W_katalogu_roboczym") + this.workDir.getAbsolutePath() + Messages.getInstance().getString("TDeviceCipherLab8300.Brak_wymaganego_pliku") + downloadAppName);
            }

            if (!Charset.isSupported(Encoding)) {
                throw new EStocktakingException(
                        Messages.getInstance().getString("TDeviceCipherLab8300.Blad_maszyny_wirtualnej_Java_brak_wspracia_dla_obslugi_strony_kodowej") + Encoding + "]");
            }

            // usuniêcie pliku load.ini przed transmisj¹
            File loadiniFile = new File(path + "load.ini");
            if (loadiniFile.exists()) {
                loadiniFile.delete();
            }

            // przygotowanie parametrów do wywo³ania download.exe
            String[] cmdarray = createDownloadProductOrderAsTable();

            try {
                // A nonzero exit code from the download program ends the import with that code's
                // message.
                runProcess(cmdarray);
            } catch (IllegalStateException e) {
                throw new EStocktakingException(e.getMessage());
            }

            final String prodName = "prod.exp";
            // sprawdza czy pobrano plik prod.exp
            File prodExpFile = new File(path + prodName);
            // Covers a run that exits with code 0 but still produces no prod.exp.
            if (!prodExpFile.exists()) {
                throw new EStocktakingException(
                        Messages.getInstance().getString("TDeviceCipherLab8300.W_katalogu_roboczym") + this.workDir.getAbsolutePath() + Messages.getInstance().getString("TDeviceCipherLab8300.Brak_spodziewanego_pliku") + prodName);
            }

            // getProducts parses the file and deletes it, so the next import cannot pick up stale
            // data.
            return getProducts(prodExpFile);
        } catch (Throwable e) {
            // wyrzucenie dalej komunikatu
            if (e instanceof EStocktakingException) {
                throw (EStocktakingException) e;
            } else {
                throw new EStocktakingException(
                        Messages.getInstance().getString("TDeviceCipherLab8300.Pobireanie_produktow_na_inwentaryzator"), e);
            }
        }
    }

    @Override
    public boolean showProgresWindow() {
        // This device never asks for a progress window.
        return false;
    }

    /**
     * Decides whether a product is exported at all, judged by its main barcode; returning false
     * drops every barcode of the product. A price or quantity out of range only logs a warning,
     * because codeUploadProductLine later replaces it with zero.
     */
    private boolean checkUploadProduct(IStocktakingExportData data, int productIndex, boolean exportRetailPrice) throws Exception {

        final String name = data.getProductName(productIndex).trim();
        final String barcode = data.getProductBarcode(productIndex).trim();
        INumber quantity = data.getProductStock(productIndex);
        // Prices become whole hundredths, e.g. 12.34 turns into 1234, so the 99999 limit fits a
        // five-character field.
        INumber price = exportRetailPrice ? data.getProductPrice(productIndex).moveDecimalPoint(2) : data.getProductPricePurchaseNetto(productIndex).moveDecimalPoint(2);
        INumber priceMax = TNumbersFactory.createNumber(99999);

        if (name.length() == 0) {
            logger.logEvent(Level.WARNING, Messages.getInstance().getString("TDeviceCipherLab8300.Towar_o_kodzie") + barcode + Messages.getInstance().getString("TDeviceCipherLab8300.Nie_mozna_wylsac_z_powodu_braku_nazwy"));
            return false;
        }
        if (barcode.length() == 0) {
            logger.logEvent(Level.WARNING, "Towaru o nazwie " + name + Messages.getInstance().getString("TDeviceCipherLab8300.Nie_mozna_wylsac_z_powodu_braku_kodu_kreskowego"));
            return false;
        }

        // 13 characters is the width of the barcode field in the export line.
        if (barcode.length() > 13) {
            logger.logEvent(Level.WARNING, Messages.getInstance().getString("TDeviceCipherLab8300.Kod") + barcode + Messages.getInstance().getString("TDeviceCipherLab8300.Nie_jest_wlasciwy_nie_wysylam"));
            return false;
        }

        // A '?' marks a weighted-goods barcode; the configured decision keeps the whole code
        // (Export), keeps only the fixed part (ExportConstantPart) or rejects the product
        // (NotExport).
        if (barcode.contains("?")) {
            switch (getStocktaingWeightedCodeDecision()) {
                case Export:
                    logger.logEvent(Level.WARNING, Messages.getInstance().getString("TDeviceCipherLab8300.Kod2") + barcode + Messages.getInstance().getString("TDeviceCipherLab8300.Jest_wazony_wysylam_calosc"));
                    break;
                case ExportConstantPart:
                    logger.logEvent(Level.WARNING, Messages.getInstance().getString("TDeviceCipherLab8300.Kod2") + barcode + Messages.getInstance().getString("TDeviceCipherLab8300.Jest_wazony_wysylam_czesc_calkowita"));
                    break;
                case NotExport:
                    logger.logEvent(Level.WARNING, Messages.getInstance().getString("TDeviceCipherLab8300.Kod2") + barcode + Messages.getInstance().getString("TDeviceCipherLab8300.jest_wazony_nie_wysylam"));
                    return false;
            }
        }

        if (price.isNegative() || price.compareTo(priceMax) > 0) {
            logger.logEvent(Level.WARNING, Messages.getInstance().getString("TDeviceCipherLab8300.Towar") + name + Messages.getInstance().getString("TDeviceCipherLab8300.Zostanie_wyslany_z_zerowa_cena"));
        }

        // The quantity is checked against the same 0..99999 bound as the price.
        if (quantity.isNegative() || quantity.compareTo(priceMax) > 0) {
            logger.logEvent(Level.WARNING, Messages.getInstance().getString("TDeviceCipherLab8300.Towar") + name + Messages.getInstance().getString("TDeviceCipherLab8300.39"));
        }
        return true;
    }

    /**
     * Builds one line: name in 16 characters, then barcode in 13, price in 5 and quantity in 5,
     * joined by commas and ended with CRLF, 42 characters before the line end.
     */
    private String codeUploadProductLine(IStocktakingExportData data, String barcode, int productIndex, boolean exportRetailPrice) throws Exception {
        String line = "";
        String separator = ",";

        String nameProduct = data.getProductName(productIndex).trim();
        INumber quantity = data.getProductStock(productIndex);
        INumber price = exportRetailPrice ? data.getProductPrice(productIndex).moveDecimalPoint(2) : data.getProductPricePurchaseNetto(productIndex).moveDecimalPoint(2);
        INumber priceMax = TNumbersFactory.createNumber(99999);
        INumber zero = TNumbersFactory.ZERO;

        // A quantity outside 0..99999 is sent as zero, the same rule as the price below.
        if (quantity.isNegative() || quantity.compareTo(priceMax) > 0) {
            quantity = zero;
        }

        if (price.isNegative() || price.compareTo(priceMax) > 0) {
            price = zero;
        }

        // Each pattern is five characters wide, and decimals shrink as the whole part grows: below
        // 10 three decimals, below 100 two, below 1000 one, otherwise none. For example, 42.25 is
        // not below 10 but is below 100, so it takes pattern 00.00.
        String lilczbafomat = "00000";
        INumber kontrola = TNumbersFactory.TEN;
        if (quantity.compareTo(kontrola) < 0) {
            lilczbafomat = "0.000";
        } else {
            kontrola = TNumbersFactory.HUNDRED;
            if (quantity.compareTo(kontrola) < 0) {
                lilczbafomat = "00.00";
            } else {
                kontrola = TNumbersFactory.THOUSAND;
                if (quantity.compareTo(kontrola) < 0) {
                    lilczbafomat = "000.0";
                }
            }
        }

        // Names longer than 16 characters are cut to fit the name field.
        final int lenthOfName = 16;

        if (nameProduct.length() > lenthOfName) {
            nameProduct = nameProduct.substring(0, lenthOfName);
        }

        // For ExportConstantPart every '?' is removed and only the fixed digits remain; with
        // Export the code is sent unchanged. NotExport codes are filtered out before this method
        // is called.
        if (barcode.contains("?")) {
            switch (getStocktaingWeightedCodeDecision()) {
                case ExportConstantPart:
                case NotExport:
                    barcode = barcode.replace("?", "");
                    break;
            }
        }

        // Each field is written at a fixed width of 16, 13, 5 and 5 characters, so the values sit
        // in fixed columns.
        line += createConstLenghtString(nameProduct, ' ', lenthOfName, false);//16
        line += separator;
        line += createConstLenghtString(barcode, ' ', 13, false);
        line += separator;
        // asInt of the hundredths-scaled price, e.g. 1234 for a price of 12.34.
        line += createConstLenghtString(String.valueOf(price.asInt()), ' ', 5, false);
        line += separator;
        line += createConstLenghtString(quantity.toStringFormatted(lilczbafomat), ' ', 5, false);

        return line + newLine;
    }

    /**
     * Builds the download command as separate array elements. The program path and the prod.exp
     * path are quoted so spaces in the working directory survive. For COM3 at 9600 with a 900
     * second timeout, the elements are the quoted download.exe, /p3, /b9600, /e900 and the quoted
     * prod.exp. At 115200 the speed element is an empty string.
     */
    private String[] createDownloadProductOrderAsTable() {
        // /pxxx                XXX to numer portu COMu, np /p1 odpowiada COM1
        // /bxxxx               predkosc transmisji (kazdy z poprzednich parametrow musi byæ podany jako osobny element tablicy
        // /e900                sekundy timeut-u
        // "Products"           nazwa pliku wysylanego do komputera

        int portNumber = getPortNumber();
        String portNr = "/p" + String.valueOf(portNumber);

        final int portSpeed = getPortSpeed();
        String portSpeedStr = portSpeed == 115200 ? "" : "/b" + String.valueOf(portSpeed);

        String timeOutStr = "/e" + String.valueOf(this.getTimeout());

        String download = path + "download.exe";

        String[] command = {"\"" + download + "\"", portNr, portSpeedStr, timeOutStr, "\"" + path + "prod.exp" + "\""};

        return command;
    }

    /**
     * Registers four editable parameters in locParams, filled from locConfig: price level, COM
     * port, bit rate and working directory. getPortNumber and getPortSpeed later find the port and
     * bit rate here by short name.
     */
    private void createParams() {
        ISingleParamDef parDef = SingleParamDefFactory.createSingleParamDef("CipherLab8300PriceType", ISingleParamDef.ParamValueType.vt_IndexedList, "Poziom ceny", "Detaliczna", new String[]{"Detaliczna", "Zakupu"});
        String parStr = locConfig.readParamAsStringWithDefault(parDef.getShortName(), "0");
        // Only stored values "0" and "1" set the index; any other value leaves the index the
        // parameter was created with.
        if (parStr.equals("0")) {
            parDef.setValueIndex(0);
        } else if (parStr.equals("1")) {
            parDef.setValueIndex(1);
        }

        locParams.add(parDef);

        parDef = SingleParamDefFactory.createSingleParamDef("CipherLab8300Port", ISingleParamDef.ParamValueType.vt_StringList, "Port RS232", "COM1", new String[]{"COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9", "COM10"});
        // The stored text such as "COM4" is kept as is; getPortNumber strips the COM prefix later.
        parStr = locConfig.readParamAsStringWithDefault(parDef.getShortName(), parDef.getDefaultValue());
        parDef.setValue(parStr);
        locParams.add(parDef);

        parDef = SingleParamDefFactory.createSingleParamDef("CipherLab8300BitRate", ISingleParamDef.ParamValueType.vt_IndexedList, Messages.getInstance().getString("TDeviceCipherLab8300.Predkosc"), "115200", new String[]{"9600", "19200", "38400", "57600", "115200"});
        parStr = locConfig.readParamAsStringWithDefault(parDef.getShortName(), parDef.getDefaultValue());
        parDef.setValue(parStr);
        locParams.add(parDef);

        parDef = SingleParamDefFactory.createSingleParamDefForDirectory("CipherLab8300WorkingDir", Messages.getInstance().getString("AStocktakingDevice.Katalog_sterownika"), this.workDir.getAbsolutePath());
        locParams.add(parDef);
    }

    /**
     * Writes to prod.tmp and renames it to prod.imp only after closing, so prod.imp appears only
     * once writing has ended. Both files are deleted first so the rename does not meet an existing
     * target. Only the bare name is returned, because createTableUploadProductOrder adds the path.
     */
    private String createUploadProductFile(IStocktakingExportData data) throws Exception {
        String filename = "prod.imp";
        String filenameTempo = "prod.tmp";
        String filePath = path + filename;
        String filePathTempo = path + filenameTempo;

        // upewniam siê ¿e oba pliki s¹ usuniête
        File fileImp = new File(filePath);
        if (fileImp.exists()) {
            fileImp.delete();
        }

        File fileTempo = new File(filePathTempo);
        if (fileTempo.exists()) {
            fileTempo.delete();
        }

        boolean exportRetailPrice = true;

        // Stored value "1" selects the net purchase price; any other value, or none, selects the
        // retail price.
        if (locConfig.readParamAsStringWithDefault("CipherLab8300PriceType", "0").equals("1")) {
            exportRetailPrice = false;
        }

        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(fileTempo), Encoding);

        // A failure on one product is logged and the loop moves on, so a single bad product does
        // not end the export.
        for (int i = 0; i < data.getItemCount(); i++) {
            try {
                if (checkUploadProduct(data, i, exportRetailPrice)) {
                    String[] barcodeTab = data.getProductBarcodeTab(i);

                    // Each of the product's barcodes gets its own line with the same name, price
                    // and quantity.
                    for (int h = 0; h < barcodeTab.length; h++) {
                        String barcode = barcodeTab[h].trim();
                        // Repeats the main-barcode checks for each extra barcode: skips empty
                        // codes, codes longer than 13 characters, and weighted codes when the
                        // decision is NotExport.
                        if (barcode.length() == 0 || barcode.length() > 13
                                || (barcode.contains("?") && getStocktaingWeightedCodeDecision() == TStocktaingWeightedCodeDecision.NotExport))
                            continue;
                        String lineLTD = codeUploadProductLine(data, barcode, i, exportRetailPrice);
                        out.write(lineLTD);
                    }
                }
            } catch (Exception ex) {
                logger.logEvent(Level.SEVERE, Messages.getInstance().getString("TDeviceCipherLab8300.Ladowanie_produktow_na_inwentaryzator"), ex);
            }
        }
        out.close();
        fileTempo.renameTo(fileImp);
        return fileImp.getName();
    }

    /**
     * Same argument layout as the download command, but it runs upload.exe with the prod.imp name
     * passed in.
     */
    private String[] createTableUploadProductOrder(String fileName) {
        // /pxxx                XXX to numer portu COMu, np /p1 odpowiada COM1
        // /bxxxx               predkosc transmisji (kazdy z poprzednich parametrow musi byæ podany jako osobny element tablicy
        // /e900                sekundy timeut-u
        // "Products"           nazwa pliku wysylanego do komputera

        int portNumber = getPortNumber();
        final String portNr = "/p" + String.valueOf(portNumber);

        final int portSpeed = getPortSpeed();
        final String portSpeedStr = portSpeed == 115200 ? "" : "/b" + String.valueOf(portSpeed);

        String timeOutStr = "/e" + String.valueOf(this.getTimeout());

        String upload = path + "upload.exe";

        return new String[]{"\"" + upload + "\"", portNr, portSpeedStr, timeOutStr, "\"" + path + fileName + "\""};
    }

    /**
     * Reads fixed columns: name at 0-16, barcode at 17-30, quantity at 31-36 and price at 37-42.
     * The separators at 16, 30 and 36 are skipped. The price is scaled back from hundredths, e.g.
     * "1234" becomes 12.34.
     */
    private TStocktakingImportDocEdiItem decodeDownloadProductLine(String line) throws EStocktakingException {
        try {
            TStocktakingImportDocEdiItem item = new TStocktakingImportDocEdiItem();

            item.setProductName(
                    line.substring(0, 16).trim());

            item.setBarcode(
                    line.substring(17, 30).trim());

            item.setQuantity(
                    TNumbersFactory.createNumber(line.substring(31, 36).trim()));

            INumber price = TNumbersFactory.createNumber(line.substring(37, 42).trim()).moveDecimalPoint(-2);
            item.setPrice(price);

            item.setRecordType(IDocumentEdiItem.EdiItemRecordType.BarcodeQuantityPriceName);

            return item;
        } catch (Throwable e) {
            throw new EStocktakingException(Messages.getInstance().getString("TDeviceCipherLab8300.Blad_przy_parsowaniu_otrzymanej_lini_towaru"), e);
        }
    }

    /**
     * Reads the PackImportProducts flag, false by default, which decides whether getProducts packs
     * the imported document.
     */
    private boolean getPack() {
        return locConfig.readParamAsBooleanWithDefault("PackImportProducts", false);
    }

    /**
     * Takes the port number from the COM parameter, e.g. "com3" is upper-cased to "COM3", stripped
     * to "3" and returned as 3.
     */
    private int getPortNumber() {
        int result = 0;
        boolean finded = false;

        for (ISingleParamDef param : locParams) {
            if (param.getShortName().compareToIgnoreCase("CipherLab8300Port") == 0) {
                String value = param.getValue().toUpperCase();

                value = value.replace("COM", "");

                result = TNumbersFactory.createNumber(value).asInt();
                finded = true;
                break;
            }
        }

        if (!finded) {
            throw new RuntimeException(Messages.getInstance().getString("TDeviceCipherLab8300.Brak_numeru_portu_COM"));
        }

        return result;
    }

    /**
     * Parses the bit-rate parameter as an integer. If that throws NumberFormatException, 115200 is
     * written to the config and returned, and any failure of that write is ignored.
     */
    private int getPortSpeed() {
        int result = 0;
        boolean finded = false;
        for (ISingleParamDef param : locParams) {
            if (param.getShortName().compareToIgnoreCase("CipherLab8300BitRate") == 0) {
                try {
                    result = TNumbersFactory.createNumber(param.getValue()).asInt();
                } catch (NumberFormatException e) {
                    try {
                        // ustawiam domyœlny parametr
                        locConfig.writeParamAsInt("CipherLab8300BitRate", 115200);
                    } catch (EAppConfigException e1) {
                    }
                    return 115200;
                }
                finded = true;
                break;
            }
        }

        if (!finded) {
            // Reached only when no CipherLab8300BitRate parameter is found in locParams.
            throw new RuntimeException(Messages.getInstance().getString("TDeviceCipherLab8300.Brak_szybkosci_portu_COM_lub_nie_dopuszczalna_Wartosc"));
        }

        return result;
    }

    /**
     * Decodes every line of the downloaded file with the configured charset and adds valid lines
     * to the result; invalid lines are logged at SEVERE and dropped.
     */
    private TStocktakingImportDocEdi getProducts(File productFile) throws IOException {
        TStocktakingImportDocEdi res = new TStocktakingImportDocEdi();

        FileInputStream in = new FileInputStream(productFile);
        BufferedReader r = new BufferedReader(new InputStreamReader(new BufferedInputStream(in, 2048), Encoding), 128);

        //czytam kolejne linie
        String line = r.readLine();

        while (line != null) {

            //rozbijam linie i zapisuje
            try {
                res.addItem(this.decodeDownloadProductLine(line));
            } catch (EStocktakingException e) {
                //loguje niepoprawna linie danych
                logger.logEvent(Level.SEVERE, e.getMessage(), e);
            }

            line = r.readLine();
        }

        if (r != null) {
            r.close();
        }

        // Deleting the file means importStocks's existence check on a later call reflects a fresh
        // download.
        productFile.delete();

        if (this.getPack()) {
            res.pack();
        }

        return res;
    }

    /**
     * Reads WeightedCodeExport once per transfer, defaulting to NotExport. A value that is not an
     * enum constant name is logged and replaced by NotExport, and the result is cached, so the
     * error is logged once per transfer.
     */
    private TStocktaingWeightedCodeDecision getStocktaingWeightedCodeDecision() {
        // pobieram parametr je¿eli do tej porty nie by³ pobrany
        if (weightedCodeDecision == null) {
            String s = locConfig.readParamAsStringWithDefault("WeightedCodeExport", TStocktaingWeightedCodeDecision.NotExport.name());

            // dopuszczalna wartoœæ parametru mo¿e byæ tagiem TStocktaingWeightedCodeDecision
            try {
                weightedCodeDecision = TStocktaingWeightedCodeDecision.valueOf(s);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                logger.logEvent(Level.SEVERE, Messages.getInstance().getString("TDeviceCipherLab8300.Blad_przy_parsowaniu_parametru"), e);
                // zastêpcza wartoœæ parametru to NotExport
                weightedCodeDecision = TStocktaingWeightedCodeDecision.NotExport;
            }
        }
        return weightedCodeDecision;
    }

    /**
     * Defaults to 900 when TimeOut is not set; the value is passed to both programs as the /e
     * argument.
     */
    private Integer getTimeout() {
        // pobieram parametr je¿eli do tej porty nie by³ pobrany
        if (timeout == null) {
            // zastêpcza wartoœæ parametru to 900
            timeout = new Integer(locConfig.readParamAsIntWithDefault("TimeOut", 900));
        }
        return timeout;
    }

    /**
     * Runs the command and waits for its exit code, logging at FINE; any nonzero code is thrown as
     * IllegalStateException.
     */
    private int runProcess(String[] cmdarray) throws IOException, InterruptedException, IllegalStateException {
        int errorCode = TProcess.runProcess(cmdarray, logger, Level.FINE);

        // sprawdzam wartosc parametru otrzymanego z zakonczenia procesu
        IllegalStateException e = this.createException(errorCode);
        if (e != null) {
            throw e;
        }
        return errorCode;
    }

    @Override
    protected IllegalStateException createException(int errorCode) {
        // obsluga b³êdu
        if (errorCode == 0) {
            return null;
        }

        String error = Messages.getInstance().getString("TDeviceCipherLab8300.Nie_rozpoznany_numer_bledu");
        if (errorCode == 1) {
            error = Messages.getInstance().getString("TDeviceCipherLab8300.Nie_mozna_otworzyc_portu_COM");
        }
        if (errorCode == 2) {
            error = Messages.getInstance().getString("TDeviceCipherLab8300.Transmisja_przerwana_nacisnieto_esc_na_komputerze");
        }
        if (errorCode == 3) {
            error = Messages.getInstance().getString("TDeviceCipherLab8300.Zly_kierunek_transmisji");
        }
        if (errorCode == 4) {
            error = Messages.getInstance().getString("TDeviceCipherLab8300.Kolektor_zakonczyl_transmisje_nacisnieto_esc_na_kolektorze");
        }
        if (errorCode == 5) {
            error = Messages.getInstance().getString("TDeviceCipherLab8300.Przekroczono_ilosc_prob_nawiazania_lacznosci");
        }
        if (errorCode == 6) {
            error = Messages.getInstance().getString("TDeviceCipherLab8300.NIe_mozna_utworzyc_otworzyc_pliku");
        }
        if (errorCode == 7) {
            error = Messages.getInstance().getString("TDeviceCipherLab8300.Transmisja_przerwana_utrata_synchronizacji");
        }
        if (errorCode == 8) {
            error = Messages.getInstance().getString("TDeviceCipherLab8300.Nie_udany_zapis_do_pliku_lub_odczytu");
        }
        if (errorCode == 9) {
            error = Messages.getInstance().getString("TDeviceCipherLab8300.NIe_udana_inicjalizacja_portu_COM");
        }
        if (errorCode == 10) {
            error = Messages.getInstance().getString("TDeviceCipherLab8300.NIe_udana_inicjalizacja_urzadzeniaIR");
        }
        if (errorCode == 11) {
            error = Messages.getInstance().getString("TDeviceCipherLab8300.Nieznany_lub_nieprawidlowy_parametr_w_lini_komend");
        }
        if (errorCode == 12) {
            error = Messages.getInstance().getString("TDeviceCipherLab8300.Przekroczono_czas_oczekiwania_przerwa_w_transmisji_trwa_dluzej_niz_60_sekund");
        }
        if (errorCode == 13) {
            error = Messages.getInstance().getString("TDeviceCipherLab8300.Plik_jest_zbyt_duzy_by_mogl_zmiescic_sie_w_pamieci_kolektora");
        }
        if (errorCode == 14) {
            error = Messages.getInstance().getString("TDeviceCipherLab8300.Za_malo_wolnego_miejsca_na_dysku_by_odebrac_plik");
        }
        if (errorCode == 15) {
            error = Messages.getInstance().getString("TDeviceCipherLab8300.Plik_wysylany_na_kolektor_ma_nieprawidlowy_format");
        }

        return new IllegalStateException(Messages.getInstance().getString("TDeviceCipherLab8300.Numer_bledu") + errorCode + "] = " + error);
    }
}

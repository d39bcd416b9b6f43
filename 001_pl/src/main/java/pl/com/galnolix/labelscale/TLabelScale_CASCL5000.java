/*
 * Sends product (PLU) data to a CAS CL5000 label scale by writing an XML file and running the
 * external CAScale.exe on it. setParams declares the configuration the user edits, and the
 * getParamAs helpers read those values back by enum name. export builds a CAS_POLSKA document from
 * three parts: communication settings, fixed defaults, and one RECORD per added or updated
 * product. It saves the document as cascale.xml in workingDir and starts the program from the
 * configured directory. When the program exits with 0, the sent records are marked as transferred
 * and the export time is stored per device.
 */
package pl.com.galnolix.labelscale;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.TXMLHandler;

/**
 * Odpowiada za komunikację z wagami CAS CL5000 przez program CAScale.exe.
 * Implementacja interfejsu ILabelScale
 */
 class TLabelScale_CASCL5000 extends ALabelScale
        implements ILabelScale {
    /**
     * Each constant's toString() is the parameter's short name, used both when registering
     * definitions and when reading values, so renaming a constant changes the stored configuration
     * key.
     */
    private enum EParams {
        Medium,
        TCPIP_Address,
        TCPIP_Port,
        RS232_Port,
        RS232_BaudRate,
        Timeout,
        Retry,
        Type,
        Subtype,
        DebugMess,
        Progress,
        CascalePath,
        PluCreateMethod,
        PluWhatIsWeighed,
        PluStart,
        PluEnd}
    /**
     * Set by readParams at the start of every export; after that it always ends with
     * File.separator, because it is joined directly with "CAScale.exe".
     */
    private String cascaleDir = "";

    TLabelScale_CASCL5000() {
        super("pl.com.galnolix.labelscale.TLabelScaleCASCL5000", "Komunikacja z wagami CAS przez program PCas.exe.<br>Dokumentacja:<br>http://docs.example/dokumentacja?OpenDocument", "CAS CL 5000", "LS_CASCL5000");
    }

    /**
     * Registers one definition per EParams constant, keyed by short name; since this is a HashMap
     * put, a repeated name would replace the earlier definition.
     */
    @Override
    public void setParams(HashMap<String, ISingleParamDef> params) {
        ISingleParamDef param;
        // List order matters: prepareXMLKomunikacja treats index 0 as TCP/IP and every other index
        // as a serial port.
        param = SingleParamDefFactory.createSingleParamDef(EParams.Medium.toString(), ISingleParamDef.ParamValueType.vt_IndexedList, "Medium komunikacyjne", 0, new String[]{"TCPIP", "RS232", "USB"});
        params.put(param.getShortName(), param);
        param = SingleParamDefFactory.createSingleParamDef(EParams.TCPIP_Address.toString(), ISingleParamDef.ParamValueType.vt_String, "TCP/IP - Adres IP wagi", "192.168.0.12", 0, 0);
        params.put(param.getShortName(), param);
        param = SingleParamDefFactory.createSingleParamDef(EParams.TCPIP_Port.toString(), ISingleParamDef.ParamValueType.vt_Integer, "TCP/IP - Port IP wagi", "20304", 1, 65535);
        params.put(param.getShortName(), param);
        param = SingleParamDefFactory.createSingleParamDef(EParams.RS232_Port.toString(), ISingleParamDef.ParamValueType.vt_StringList, "RS-232 - Port", 0, new String[]{"COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9", "COM10"});
        params.put(param.getShortName(), param);
        // Default index 3 selects "57600".
        param = SingleParamDefFactory.createSingleParamDef(EParams.RS232_BaudRate.toString(), ISingleParamDef.ParamValueType.vt_IndexedList, "RS-232 - Prędkość", 3, new String[]{"9600", "19200", "38400", "57600", "115200"});
        params.put(param.getShortName(), param);
        param = SingleParamDefFactory.createSingleParamDef(EParams.Timeout.toString(), ISingleParamDef.ParamValueType.vt_Integer, "Timeout komunikacji (ms)", "5000", 1, 60000);
        params.put(param.getShortName(), param);
        param = SingleParamDefFactory.createSingleParamDef(EParams.Retry.toString(), ISingleParamDef.ParamValueType.vt_Integer, "Ilość prób nawiązania połączenia", "3", 1, 10);
        params.put(param.getShortName(), param);
        // The selected string goes verbatim into the TYPWAGI element.
        param = SingleParamDefFactory.createSingleParamDef(EParams.Type.toString(), ISingleParamDef.ParamValueType.vt_StringList, "Typ wagi", 0, new String[]{"LP", "RW", "POS", "NT"});
        params.put(param.getShortName(), param);
        param = SingleParamDefFactory.createSingleParamDef(EParams.Subtype.toString(), ISingleParamDef.ParamValueType.vt_StringList, "Model wagi", 0, new String[]{"CL5000", "LP16", "POSCALE"});
        params.put(param.getShortName(), param);
        param = SingleParamDefFactory.createSingleParamDefYesNo(EParams.DebugMess.toString(), "Czy wyświetlać komunikaty na ekranie?", true);
        params.put(param.getShortName(), param);
        param = SingleParamDefFactory.createSingleParamDefYesNo(EParams.Progress.toString(), "Czy wyświetlać pasek postepu?", true);
        params.put(param.getShortName(), param);
        // If the user omits the trailing separator, readParams adds one.
        param = SingleParamDefFactory.createSingleParamDef(EParams.CascalePath.toString(), ISingleParamDef.ParamValueType.vt_String, "Kartoteka programu CAScale.exe", "c:\\Program Files\\CASPL\\CASCALE\\", 0, 0);
        params.put(param.getShortName(), param);
        // Index 0 maps to cm_Auto and index 1 to cm_Barcode in export, so the list order must stay
        // as is.
        param = SingleParamDefFactory.createSingleParamDef(EParams.PluCreateMethod.toString(), ISingleParamDef.ParamValueType.vt_IndexedList, "Sposób tworzenia numeru PLU", 0, new String[]{"numer towaru z automatu", "numer towaru z kodu kreskowego"});
        params.put(param.getShortName(), param);
        // Index 0 maps to sl_Short and any other index to sl_Long in export.
        param = SingleParamDefFactory.createSingleParamDef(EParams.PluWhatIsWeighed.toString(), ISingleParamDef.ParamValueType.vt_IndexedList, "Jako kody ważone", 0, new String[]{"krótkie (np. 123)", "długie (np. 280123???????)"});
        params.put(param.getShortName(), param);
        param = SingleParamDefFactory.createSingleParamDef(EParams.PluStart.toString(), ISingleParamDef.ParamValueType.vt_Integer, "Kod początkowy (kody krótkie)", "1", 1, 999999999);
        params.put(param.getShortName(), param);
        param = SingleParamDefFactory.createSingleParamDef(EParams.PluEnd.toString(), ISingleParamDef.ParamValueType.vt_Integer, "Kod końcowy (kody krótkie)", "1000", 1, 999999999);
        params.put(param.getShortName(), param);
    }

    private String getParamAsString(EParams name) {
        return config.getParam(name.toString()).getValue();
    }

    private int getParamAsIndex(EParams name) {
        return config.getParam(name.toString()).getValueIndex();
    }

    /**
     * On a non-numeric value this logs SEVERE and returns -1, which is below the declared minimum
     * of 1, instead of throwing; callers get the out-of-range number.
     */
    private int getParamAsInt(EParams name) {
        try {
            return Integer.valueOf(config.getParam(name.toString()).getValue());
        } catch (NumberFormatException e) {
            log.logEvent(Level.SEVERE, "Błąd odczytu parametru konfiguracji wagi: " + name.toString(), e);
        }
        return -1;
    }

    /**
     * The element order and tag names here form the Komunikacja section that CAScale.exe reads.
     */
    private TXMLElement prepareXMLKomunikacja() {
        TXMLElement komunikacja = new TXMLElement("Komunikacja", "");
        komunikacja.addSubElement("PASEKPOSTEPU", String.valueOf(getParamAsIndex(EParams.Progress)));
        komunikacja.addSubElement("DEBUGMESS", String.valueOf(getParamAsIndex(EParams.DebugMess)));
        komunikacja.addSubElement("Typ", getParamAsString(EParams.Medium));
        // Medium index 0 (TCPIP) sends the IP address; RS232 and USB both send the COM port as
        // Adres.
        if (getParamAsIndex(EParams.Medium) == 0) { //TCP/IP
            komunikacja.addSubElement("Adres", getParamAsString(EParams.TCPIP_Address));
        } else { //RS-232 lub USB
            komunikacja.addSubElement("Adres", getParamAsString(EParams.RS232_Port));
        }
        // Port and BaudRate are always written, whichever medium is chosen.
        komunikacja.addSubElement("Port", getParamAsString(EParams.TCPIP_Port));
        komunikacja.addSubElement("BaudRate", getParamAsString(EParams.RS232_BaudRate));
        komunikacja.addSubElement("Interval", getParamAsString(EParams.Timeout));
        komunikacja.addSubElement("Retry", getParamAsString(EParams.Retry));
        komunikacja.addSubElement("TYPWAGI", getParamAsString(EParams.Type));
        komunikacja.addSubElement("RODZAJWAGI", getParamAsString(EParams.Subtype));
        // Fixed values: every run of this class is a PLU send.
        komunikacja.addSubElement("AKCJA", "WYSYLKA");
        komunikacja.addSubElement("TYPDANYCH", "PLU");
        return komunikacja;
    }

    /**
     * Constant settings, written as attributes of the DEFAULT element rather than as sub-elements.
     */
    private TXMLElement prepareXMLDefault() {
        TXMLElement def = new TXMLElement("DEFAULT", "");
        def.addAttribute("DEPARTMENT", "1");
        def.addAttribute("PLUTYPE", "1");
        def.addAttribute("ITEMCODEPREFIX", "00000");
        return def;
    }

    private TXMLElement prepareXMLDane(TExpBuf buf) throws ELabelScaleException {
        //lista produktów zapisana do bufora przeslania
        ArrayList<TExpBuf.TPluRec> list = buf.getPluRecs();
        TXMLElement dane = new TXMLElement("Dane", "");

        // Only records with status st_Add or st_Upd become RECORD elements; records with any other
        // status are left out of the file.
        for (TExpBuf.TPluRec pluRec : list) {
            if (pluRec.status == TExpBuf.EStatus.st_Add
                    || pluRec.status == TExpBuf.EStatus.st_Upd) {
                dane.addSubElement(prepareItem(pluRec));
            }
        }

        return dane;
    }

    private TXMLElement prepareItem(int plu, String name, INumber price, String itemCode) {
        TXMLElement item = new TXMLElement("RECORD", "");
        item.addAttribute("PLU", String.valueOf(plu));
        // Converts the name from UTF-8 to the Windows Polish character set, matching the
        // windows-1250 encoding used when export writes the file.
        name = TTools.convertPl(name, TTools.PlCharSet.UTF8, TTools.PlCharSet.WINDOWS);
        item.addAttribute("NAZWA01", name);
        // The price is multiplied by TNumbersFactory.HUNDRED and then truncated to an int by
        // asInt, so UNITPRICE is always an integer attribute.
        item.addAttribute("UNITPRICE", String.valueOf(price.multiply(TNumbersFactory.HUNDRED).asInt()));
        item.addAttribute("ITEMCODE", itemCode);
        return item;
    }

    /**
     * Uses the PLU number and barcode stored on the record for sending; export calls verifyPluRecs
     * to prepare these before the XML is built.
     */
    private TXMLElement prepareItem(TExpBuf.TPluRec rec) {
        String name = rec.product.getName();
        INumber price = rec.product.getPrice();
        int plu = rec.sendPlu;
        String itemCode = rec.sendBarcode;
        return prepareItem(plu, name, price, itemCode);
    }

    private void readParams() {
        cascaleDir = getParamAsString(EParams.CascalePath);
        if (!cascaleDir.endsWith(File.separator)) {
            cascaleDir += File.separator;
        }
    }

    @Override
    public void export(ILabelScaleController.EExportType exportType) throws ELabelScaleException {
        msgAdd("EKSPORT DO WAGI O ID = "
                + deviceId, ILabelScaleProgressListener.LPVState.LPV_None);
        //sprawdzam param. konfiguracji
        readParams();

        try {
            //biorę produkty do eksportu

            TExpBuf pluBuf = new TExpBuf(this, dataSource, properties);
            // A clear export only clears the device's stored export state; it writes no file, runs
            // no program and leaves LastExportTime unchanged.
            if (exportType == ILabelScaleController.EExportType.et_ClearPosProductExport) {
                //kasuj archiwum
                pluBuf.clearAllPosProductExport(deviceId);
            } else {
                //teraz, jeżeli to nie jest ClearExport
                IDateTime now = TDateTimeFactory.createDateTime();
                //przygotuj bufor eksportu
                pluBuf.prepareExpBuf(deviceId, exportType);
                //przygotuj kody PLU i kody kreskowe
                pluBuf.verifyPluRecs(getParamAsIndex(EParams.PluCreateMethod) == 0 ? TExpBuf.EPluCreateMehod.cm_Auto : TExpBuf.EPluCreateMehod.cm_Barcode, getParamAsIndex(EParams.PluWhatIsWeighed) == 0 ? TExpBuf.ECodeSL.sl_Short : TExpBuf.ECodeSL.sl_Long, getParamAsInt(EParams.PluStart), getParamAsInt(EParams.PluEnd));
                // With nothing to send, the file and program steps are skipped, but the export
                // time below is still stored.
                if (pluBuf.getCountToSend() != 0) {
                    //przygotuj dokument XML dla cascale.exe
                    TXMLElement dokument = new TXMLElement("CAS_POLSKA", "");
                    //drzewo XML
                    dokument.addSubElement(prepareXMLKomunikacja());
                    // DEFAULT must come after Komunikacja and before Dane, because the elements
                    // are written in the order they are added.
                    dokument.addSubElement(prepareXMLDefault());
                    dokument.addSubElement(prepareXMLDane(pluBuf));
                    //zapisz plik
                    FileOutputStream out = new FileOutputStream(workingDir + "cascale.xml");
                    TXMLHandler xml = new TXMLHandler();
                    msgAdd("Przygotowanie pliku cascale.xml", ILabelScaleProgressListener.LPVState.LPV_None);
                    xml.writeXMLDocument(dokument, out, "windows-1250");
                    out.close();
                    msgS(ILabelScaleProgressListener.LPVState.LPV_Ok);
                    msgAdd("Uruchomienie programu CAScale.exe", ILabelScaleProgressListener.LPVState.LPV_None);
                    String path = String.format("%sCAScale.exe", cascaleDir);
                    // Checking the path first gives a clear "missing driver" error instead of a
                    // failed process start.
                    if (new File(path).exists()) {
                        //uruchamiam  CAScale.exe z parametrem cascale.xml
                        int ret = TTools.runProcess(String.format("\"%sCAScale.exe\" \"%scascale.xml\"", cascaleDir, workingDir), log, Level.FINE);
                        // Exit code 0 is the only result treated as success; any other code is
                        // reported in the exception text.
                        if (ret == 0) {
                            msgS(ILabelScaleProgressListener.LPVState.LPV_Ok);
                            //oznacz wysłane rekordy
                            for (TExpBuf.TPluRec pluRec : pluBuf.getPluRecs()) {
                                // Every record with a non-st_None status is marked trOk, which is
                                // wider than the add/update filter used to build the file.
                                if (pluRec.status != TExpBuf.EStatus.st_None) { //co wysłano
                                    pluRec.trOk = true;
                                }
                            }
                            pluBuf.saveTrOk(deviceId);
                        } else {
                            throw new ELabelScaleException("Błąd uruchomienia programu cascale.exe. Numer błędu zwrócony przez cascale.exe: " + ret);
                        }
                    } else {
                        throw new ELabelScaleException("Brak sterownika wagi: " + path);
                    }
                }
                //zapisuj czas ostatniego eksportu
                String miejscowa = now.toStringFormatted("yyyyMMddHHmmssSSS");
                properties.writeProperty(deviceId, "LastExportTime", miejscowa);
            }
            msgAdd("Zakończono poprawnie", ILabelScaleProgressListener.LPVState.LPV_Ok);
        } catch (Exception e) {
            msgS(ILabelScaleProgressListener.LPVState.LPV_Error);
            String mess = "Błąd podczas przesyłania danych do wagi o id = " + deviceId;
            msgNotifyError(mess + "\n" + e.getMessage(), e);
            throw new ELabelScaleException(mess, e);
        }
    }
}

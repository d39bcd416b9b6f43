/*
 * Exports products from the data source to a label scale by writing an XML file and running an
 * external executable on it. setParams declares the configurable parameters with their defaults,
 * choices and ranges, and the private getters read the current values back from config under the
 * same keys. export drives the run: readParams normalises the program directory, a TExpBuf is
 * filled and verified, and a root element is built from the communication, default and data
 * sections. That element is written to cascale.xml in workingDir, the program is run on it, and
 * sent records are marked before the export start time is stored. Any failure is reported to the
 * progress listener and rethrown as ELabelScaleException.
 */
package pl.com.galnolix.labelscale;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.exeapp.TProcess;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandler;

/**
 * INFORMACJE: Sterownik wagi TLabelScale_CASCL5000 wysyła towary na wagę przy
 * użyciu programu CAScale.exe, któremu przekazuje przygotowany plik cascale.xml.
 *
 */
class TLabelScale_CASCL5000 extends ALabelScale implements ILabelScale {

    /**
     * Each constant's toString() is both the short name registered in setParams and the key looked
     * up in config, so renaming a constant changes the stored key.
     */
    private enum EParams {

        Medium, //Wybor medium komunikacji:
        TCPIP_Address, // - Poprawny adres IP terminala
        TCPIP_Port, // - standardowy port to 20304
        RS232_Port,
        RS232_BaudRate,
        Timeout,
        Retry, //Ilosc prob nawiazania polaczenia
        Type, //Typ Wagi: LP, RW, POS, NT
        Subtype, //Podtyp wagi: CL5000, CL5000JR, LP16, POSCALE
        DebugMess, //Czy wyswietlac komunikaty
        Progress, //Czy wyswietlac pasek postepu
        CascalePath, // ścieżka do katalogu , w którym zainstalowany jest program wysyłający dane na wagę
        /**
         * export maps index 0 to cm_Auto and every other index to cm_Barcode.
         */
        PluCreateMethod, // 0 - numer towaru z automatu, 1-numer towaru z kodu kreskowego
        PluWhatIsWeighed, // 0 - kody krotkie 1 - kody pelne
        /**
         * PluStart and PluEnd go to verifyPluRecs as the lower and upper numeric bounds.
         */
        PluStart,
        PluEnd
    }
    /**
     * Program directory with a trailing separator, set by readParams; it stays empty until export
     * runs.
     */
    private String cascaleDir = "";


    /**
     * Hands the base class fixed identifying strings and a description built from two localised
     * texts.
     */
    TLabelScale_CASCL5000() {
        super("pl.com.galnolix.labelscale.TLabelScaleCASCL5000",
                Messages.getInstance().getString("TLabelScale_CASCL5000.Komunikacja_wagami_CAS_przez_program_PCas_exe") //Komunikacja wagami CAS przez program PCas.exe
                + Messages.getInstance().getString("TLabelScale_CASCL5000.Dokumentacja") //<BR><BR>Dokumentacja:
                + "http://labelscale-docs.example/cascl5000", "CAS CL 5000", "LS_CASCL5000");
    }

    @Override
    public void setParams(HashMap<String, ISingleParamDef> params) {
        ISingleParamDef sp;

        // Index 0 (TCPIP) is the default; prepareXMLKomunikacja treats index 0 as TCP/IP and any
        // other index as serial.
        sp = SingleParamDefFactory.createSingleParamDef(EParams.Medium.toString(),
                ISingleParamDef.ParamValueType.vt_IndexedList,
                Messages.getInstance().getString("TLabelScale_CASCL5000.Medium_komunikacyjne"), //Medium kom
                0, new String[]{"TCPIP", "RS232", "USB"}
        );
        params.put(sp.getShortName(), sp);

        sp = SingleParamDefFactory.createSingleParamDef(EParams.TCPIP_Address.toString(),
                ISingleParamDef.ParamValueType.vt_String,
                Messages.getInstance().getString("TLabelScale_CASCL5000.TCP_IP_Adres_Wagi"), //TCP/IP - Adres Wagi
                "192.168.0.12", 0, 0);
        params.put(sp.getShortName(), sp);

        sp = SingleParamDefFactory.createSingleParamDef(EParams.TCPIP_Port.toString(),
                ISingleParamDef.ParamValueType.vt_Integer,
                Messages.getInstance().getString("TLabelScale_CASCL5000.TCP_Port_Wagi"), // TCP/IP Port Wagi
                "20304", 1, 65535);
        params.put(sp.getShortName(), sp);


        // Read back with getValue and written as the address whenever Medium is not index 0.
        sp = SingleParamDefFactory.createSingleParamDef(EParams.RS232_Port.toString(),
                ISingleParamDef.ParamValueType.vt_StringList,
                "RS-232 - Port", 0,
                new String[]{"COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9", "COM10"});
        params.put(sp.getShortName(), sp);




        // The default index 3 selects 57600 from the list below.
        sp = SingleParamDefFactory.createSingleParamDef(EParams.RS232_BaudRate.toString(),
                ISingleParamDef.ParamValueType.vt_IndexedList,
                Messages.getInstance().getString("TLabelScale_CASCL5000.RS_232_PREDKOSC"), // RS232 predkosc
                3,
                new String[]{"9600", "19200", "38400", "57600", "115200"});
        params.put(sp.getShortName(), sp);

        // Milliseconds from 1 to 60000, written to the XML as Interval.
        sp = SingleParamDefFactory.createSingleParamDef(EParams.Timeout.toString(),
                ISingleParamDef.ParamValueType.vt_Integer,
                Messages.getInstance().getString("TLabelScale_CASCL5000.Timeou_komunikacji_ms"), // Timeou komunikacji ms
                "5000", 1, 60000);
        params.put(sp.getShortName(), sp);

        sp = SingleParamDefFactory.createSingleParamDef(EParams.Retry.toString(),
                ISingleParamDef.ParamValueType.vt_Integer,
                Messages.getInstance().getString("TLabelScale_CASCL5000.Ilosc_prob_nawiazania_polaczenia"), // Ilosc prob nawiazania połaczenia
                "3", 1, 10);
        params.put(sp.getShortName(), sp);

        sp = SingleParamDefFactory.createSingleParamDef(EParams.Type.toString(),
                ISingleParamDef.ParamValueType.vt_StringList,
                Messages.getInstance().getString("TLabelScale_CASCL5000.Typ_wagi"), // Typ wagi
                0, new String[]{"LP", "RW", "POS", "NT"});
        params.put(sp.getShortName(), sp);

        sp = SingleParamDefFactory.createSingleParamDef(EParams.Subtype.toString(),
                ISingleParamDef.ParamValueType.vt_StringList,
                Messages.getInstance().getString("TLabelScale_CASCL5000.Model_wagi"), // Model wagi
                0, new String[]{"CL5000", "CL5000JR", "LP16", "POSCALE"});
        params.put(sp.getShortName(), sp);

        // Yes/no parameters are later read by index, so the XML receives the list index as a
        // number.
        sp = SingleParamDefFactory.createSingleParamDefYesNo(EParams.DebugMess.toString(),
                Messages.getInstance().getString("TLabelScale_CASCL5000.Czy_wyswietlac_komunikaty_na_ekranie"), // Czy wyswietlac komunikaty na ekranie
                true);
        params.put(sp.getShortName(), sp);

        sp = SingleParamDefFactory.createSingleParamDefYesNo(EParams.Progress.toString(),
                Messages.getInstance().getString("TLabelScale_CASCL5000.Czy_wyswietlac_pasek_postepu"), // Czy wyswietlac pasek postepu
                true);
        params.put(sp.getShortName(), sp);

        // The default already ends with a backslash; readParams appends File.separator only when
        // the configured path lacks it.
        sp = SingleParamDefFactory.createSingleParamDef(EParams.CascalePath.toString(),
                ISingleParamDef.ParamValueType.vt_String,
                Messages.getInstance().getString("TLabelScale_CASCL5000.Kartoteka_programu_CAScale"), // Kartoteka programu CAScal
                "c:\\Program Files\\CASPL\\CASCALE\\", 0, 0);
        params.put(sp.getShortName(), sp);

        sp = SingleParamDefFactory.createSingleParamDef(EParams.PluCreateMethod.toString(),
                ISingleParamDef.ParamValueType.vt_IndexedList,
                Messages.getInstance().getString("TLabelScale_CASCL5000.Sposob_tworzenia_numeru_PLU"), // Sposob tworzenia numeru PLU
                0, new String[]{Messages.getInstance().getString("TLabelScale_CASCL5000.Numer_towaru_z_automatu") //Numer towaru z automatu
                    , Messages.getInstance().getString("TLabelScale_CASCL5000.Numer_towaru_z_kodu_kreskowego")});

        params.put(sp.getShortName(), sp);

        sp = SingleParamDefFactory.createSingleParamDef(EParams.PluWhatIsWeighed.toString(),
                ISingleParamDef.ParamValueType.vt_IndexedList,
                Messages.getInstance().getString("TLabelScale_CASCL5000.Jako_kody_wazone"), // Jako kody wazone
                0, new String[]{Messages.getInstance().getString("TLabelScale_CASCL5000.Krotkie"),
                    Messages.getInstance().getString("TLabelScale_CASCL5000.Dlugie")});

        params.put(sp.getShortName(), sp);

        // Both bounds accept 1 to 999999999 and default to 1 and 1000; they reach verifyPluRecs
        // through getParamAsInt.
        sp = SingleParamDefFactory.createSingleParamDef(EParams.PluStart.toString(),
                ISingleParamDef.ParamValueType.vt_Integer,
                Messages.getInstance().getString("TLabelScale_CASCL5000.Kod_poczatkowy_kody_krotkie"), // Kod poczatkowy - kody krotkie
                "1", 1, 999999999);
        params.put(sp.getShortName(), sp);

        sp = SingleParamDefFactory.createSingleParamDef(EParams.PluEnd.toString(),
                ISingleParamDef.ParamValueType.vt_Integer,
                Messages.getInstance().getString("TLabelScale_CASCL5000.Kod_koncowy_kody_krotkie"), // Kod koncowy - kody krotkie
                "1000", 1, 999999999);
        params.put(sp.getShortName(), sp);
    }

    /**
     * Odczyt parametrów konfiguracyjnych sterownika wagi TLabelScale_CASCL5000
     */
    private String getParamAsString(EParams parName) {
        // Assumes config holds a parameter under this key, as registered by setParams.
        return config.getParam(parName.toString()).getValue();
    }

    private int getParamAsIndex(EParams parName) {
        // Gives the position of the chosen entry in a list parameter, for example 3 for the
        // default baud rate.
        return config.getParam(parName.toString()).getValueIndex();
    }

    private int getParamAsInt(EParams parName) {
        // A non-numeric value is logged as severe and -1 is returned instead of throwing, so the
        // caller receives -1 as the bound.
        try {
            return Integer.valueOf(config.getParam(parName.toString()).getValue());
        } catch (NumberFormatException e) {
            log.logEvent(Level.SEVERE, Messages.getInstance().getString("TLabelScale_CASCL5000.Blad_odczytu_parametru_konfiguracyjnego") + parName.toString(), e);
        }
        return -1;
    }

    private TXMLElement prepareXMLKomunikacja() {
        // Element and some child names come from message resources, so those tag names in the file
        // depend on the loaded texts.
        TXMLElement e = new TXMLElement(Messages.getInstance().getString("TLabelScale_CASCL5000.Komunikacja"), "");
        e.addSubElement("PASEKPOSTEPU", String.valueOf(getParamAsIndex(EParams.Progress)));
        e.addSubElement("DEBUGMESS", String.valueOf(getParamAsIndex((EParams.DebugMess))));
        e.addSubElement(Messages.getInstance().getString("TLabelScale_CASCL5000.Typ"), getParamAsString(EParams.Medium));

        // Index 0 is TCPIP; RS232 and USB both take the else branch and send the serial port name
        // as the address.
        if (getParamAsIndex(EParams.Medium) == 0) {
            e.addSubElement(Messages.getInstance().getString("TLabelScale_CASCL5000.Adres"), getParamAsString(EParams.TCPIP_Address));
        } else {
            e.addSubElement(Messages.getInstance().getString("TLabelScale_CASCL5000.Adres"), getParamAsString(EParams.RS232_Port));
        }
        // Port, baud rate, interval and retry are written whatever the medium, so every file
        // carries both sets of settings.
        e.addSubElement("Port", getParamAsString(EParams.TCPIP_Port));
        e.addSubElement("BaudRate", getParamAsString(EParams.RS232_BaudRate));
        e.addSubElement("Interval", getParamAsString(EParams.Timeout));
        e.addSubElement("Retry", getParamAsString(EParams.Retry));
        e.addSubElement("TYPWAGI", getParamAsString(EParams.Type));
        e.addSubElement("RODZAJWAGI", getParamAsString(EParams.Subtype));
        // The action and data type are fixed, so every file requests a PLU send.
        e.addSubElement("AKCJA", Messages.getInstance().getString("TLabelScale_CASCL5000.Wysylka"));
        e.addSubElement(Messages.getInstance().getString("TLabelScale_CASCL5000.TypDanych"), "PLU");

        return e;
    }

    private TXMLElement prepareXMLDefault() {
        // The fixed defaults are attributes of DEFAULT, not child elements.
        TXMLElement e = new TXMLElement("DEFAULT", "");
        e.addAttribute("DEPARTMENT", "1");
        e.addAttribute("PLUTYPE", "1");
        e.addAttribute("ITEMCODEPREFIX", "00000");

        return e;
    }

    private TXMLElement prepareXMLDane(TExpBuf pbuf) throws ELabelScaleException {
        ArrayList<TExpBuf.TPluRec> plurecs = pbuf.getPluRecs();
        TXMLElement pruducts = new TXMLElement("Dane", "");
        for (TExpBuf.TPluRec r : plurecs) {
            // Only st_Add and st_Upd records become RECORD elements; export later marks every
            // record whose status is not st_None as transferred.
            if (r.status == TExpBuf.EStatus.st_Add || r.status == TExpBuf.EStatus.st_Upd) {
                pruducts.addSubElement(prepareItem(r));
            }
        }

        return pruducts;
    }

    /**
     * The name is recoded from the UTF8 to the WINDOWS Polish charset to match the windows-1250
     * encoding used when the file is written.
     */
    private TXMLElement prepareItem(int plu, String name, INumber price, String barcode) {
        TXMLElement item = new TXMLElement("RECORD", "");
        item.addAttribute("PLU", String.valueOf(plu));
        name = TTools.convertPl(name, TTools.PlCharSet.UTF8, TTools.PlCharSet.WINDOWS);
        item.addAttribute("NAZWA01", name);
        // The price is sent in hundredths, for example 12.34 becomes 1234.
        item.addAttribute("UNITPRICE", String.valueOf(price.multiply(TNumbersFactory.HUNDRED).asInt()));
        item.addAttribute("ITEMCODE", barcode);
        return item;
    }

    private TXMLElement prepareItem(TExpBuf.TPluRec r) {
        // Takes the number and barcode to send from the record itself, and the name and price from
        // its product.
        return prepareItem(r.sendPlu, r.product.getName(), r.product.getPrice(), r.sendBarcode);
    }

    private void readParams() {
        cascaleDir = getParamAsString(EParams.CascalePath);
        // Guarantees a trailing separator so the String.format calls in export can append file
        // names directly, for example c:\Tools becomes c:\Tools\ on Windows.
        if (!cascaleDir.endsWith(File.separator)) {
            cascaleDir = cascaleDir + File.separator;
        }
    }

    @Override
    public void export(ILabelScaleController.EExportType exportType) throws ELabelScaleException {
        msgAdd(Messages.getInstance().getString("TLabelScale_CASCL5000.EKSPORT_WAGI_O_ID") //Eksport wagi o ID 
                + deviceId + " [CAS CL 5000]", ILabelScaleProgressListener.LPVState.LPV_None);
        // Must run before the program path and command are built below.
        readParams();


        try {
            TExpBuf tbuf = new TExpBuf(this, dataSource);
            // Hands the work to clearAllPosProductExport; no file is written, nothing is run and
            // LastExportTime is left unchanged.
            if (exportType == ILabelScaleController.EExportType.et_ClearPosProductExport) {
                tbuf.clearAllPosProductExport(deviceId);
            } else {

                // Captured before any data is read; this start time, not the finish time, is what
                // gets stored as LastExportTime.
                IDateTime expStartTime = TDateTimeFactory.createDateTime(); // pobranie czasu rozpoczecia eksportu

                //Przygotowanie bufora expBuf
                tbuf.prepareExpBuf(deviceId, exportType);
                // Index 0 of each list selects the first option and any other index the second.
                tbuf.verifyPluRecs(getParamAsIndex(EParams.PluCreateMethod) == 0
                        ? TExpBuf.EPluCreateMehod.cm_Auto
                        : TExpBuf.EPluCreateMehod.cm_Barcode, getParamAsIndex(EParams.PluWhatIsWeighed) == 0
                        ? TExpBuf.ECodeSL.sl_Short
                        : TExpBuf.ECodeSL.sl_Long, getParamAsInt(EParams.PluStart), getParamAsInt(EParams.PluEnd));

                // With nothing to send, no file is written and the program is not run, but
                // LastExportTime is still updated.
                if (tbuf.getCountToSend() != 0) {

                    //Stworzenie Dokumentu XML
                    TXMLElement root = new TXMLElement("CAS_POLSKA", "");
                    root.addSubElement(prepareXMLKomunikacja());
                    root.addSubElement(prepareXMLDefault());
                    root.addSubElement(prepareXMLDane(tbuf));
                    // workingDir is concatenated directly here and in the command, so it must end
                    // with a separator; an earlier cascale.xml is overwritten.
                    FileOutputStream osx = new FileOutputStream(workingDir + "cascale.xml");
                    TXMLHandler xml_handler = new TXMLHandler();
                    msgAdd(
                            Messages.getInstance().getString("TLabelScale_CASCL5000.Przygotowanie_pliku_cascale"), //"Przygotowanie pliku cascale...",
                            ILabelScaleProgressListener.LPVState.LPV_None);
                    xml_handler.writeXMLDocument(root, osx, "windows-1250");
                    // Closed before the program runs so the complete contents are on disk when it
                    // reads them.
                    osx.close();
                    msgS(ILabelScaleProgressListener.LPVState.LPV_Ok);

                    //Uruchomienie cmd cascale
                    msgAdd(Messages.getInstance().getString("TLabelScale_CASCL5000.Uruchomienie_programu_CASCALE"), ILabelScaleProgressListener.LPVState.LPV_None); //"Uruchomienie programu CASCALE...",
                    String program = String.format("%sCAScale.exe", cascaleDir);
                    // The existence check makes the error name the missing path rather than
                    // surface as a process failure.
                    if (!new File(program).exists()) {
                        throw new ELabelScaleException(Messages.getInstance().getString("TLabelScale_CASCL5000.Brak_sterownika_wagi") + program); //"Brak sterownika wagi: 
                    }
                    // Both paths are quoted so directories with spaces, like the default under
                    // Program Files, stay single arguments.
                    String cmd = String.format("\"%sCAScale.exe\" \"%scascale.xml\"", cascaleDir, workingDir);
                    int ExitCode = TProcess.runProcess(cmd, log, Level.FINE);
                    // Any non-zero exit code counts as failure and is appended to the message.
                    if (ExitCode != 0) {
                        throw new ELabelScaleException(Messages.getInstance().getString("TLabelScale_CASCL5000.Blad_uruchomienia_programu_cascala") + ExitCode); //"Błąd uruchomienia programu cascala"
                    }
                    msgS(ILabelScaleProgressListener.LPVState.LPV_Ok);

                    //Zapis trOk
                    for (TExpBuf.TPluRec pr : tbuf.getPluRecs()) {
                        // Reached only after a zero exit code, so records are marked transferred
                        // only when the program succeeded; saveTrOk then stores the marks for this
                        // device.
                        if (pr.status != TExpBuf.EStatus.st_None) {
                            pr.trOk = true;

                        }
                    }
                    tbuf.saveTrOk(deviceId);
                }
                //Zapis LastExportTime
                String expStartTimeStr = expStartTime.toStringFormatted("yyyyMMddHHmmssSSS");
                dataSource.writeProperty(deviceId, "LastExportTime", expStartTimeStr);
            }
            // Reached on both the clear path and the normal path.
            msgAdd(Messages.getInstance().getString("TLabelScale_CASCL5000.Zakonczono_poprawnie"), ILabelScaleProgressListener.LPVState.LPV_Ok);
            msgNotifyEnd();
        } catch (Exception ex) {
            // Every exception, including the ELabelScaleException raised above, ends here: the
            // current step is flagged as an error, the listener gets the message with the cause,
            // the end is signalled, and the error is rethrown wrapped with the device id.
            msgS(ILabelScaleProgressListener.LPVState.LPV_Error);
            String msg = Messages.getInstance().getString("TLabelScale_CASCL5000.Blad_podczas_przesylania_danych_do_wagi_o_ID") + deviceId;//"Błąd podczas przesyłania danych do wagi o Id: "
            msgNotifyError(msg + "\n" + ex.getMessage(), ex);
            msgNotifyEnd();
            throw new ELabelScaleException(msg, ex);
        }

    }
}

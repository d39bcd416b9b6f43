/*
 * Exports goods (PLU records) to a label scale reached over a USB HID port through a native driver
 * library, and registers that scale's settings. setParams declares seven parameters, and export
 * reads them back by enum name through the getParamAs helpers. In export, a TExpBuf prepares and
 * checks the records. Each added or updated record is then split by TMedBus into ProductWrite
 * packets, each packet's reply is checked for an ACK, and the per-record outcome is stored through
 * saveTrOk. Progress and results go to the listener through the inherited msg methods, and the
 * export time is saved in the device properties.
 */
package pl.com.galnolix.labelscale;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.usb.EUsbException;
import pl.com.galnolix.usb.IUsbHid;
import pl.com.galnolix.usb.TUsbHidFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TLabelScale_MedesaBasic extends ALabelScale implements ILabelScale {

    /**
     * Constant names are the parameter short names: setParams registers them and the getParamAs
     * helpers look them up by the same strings.
     */
    private enum EConfig {

        ChannelNumber, TerminalNumber, UsbHidDll,
        PluCreateMethod, PluEnd, PluStart, PluWhatIsWeighed
    }

    TLabelScale_MedesaBasic() {
        super("pl.com.galnolix.labelscale.TLabelScale_MedesaBasic",
                "Medesa Basic Label Scale<br>"
                + "Złącze komunikacyjne MED-BUS.<br>"
                + "Aktualne sterowniki można pobrać z strony<br>"
                + "http://www.elzab.com.pl/archiwum_medesy<br>"
                + "W chwili testów działały tylko na systemach WINDOWS <b>32 bit</b>",
                "Medesa Basic USB", "LS_MedUSB");
    }

    @Override
    public void setParams(HashMap<String, ISingleParamDef> params) {

        // Driver library path; export and testConnection pass only its parent folder to the USB
        // factory, and export first checks that the file itself exists.
        ISingleParamDef partSep = SingleParamDefFactory.createSingleParamDefForFile(
                EConfig.UsbHidDll.name(),
                "Sterownik Usb Hid nativehidport.dll",
                "C:\\Program Files\\ExampleVendor\\ExampleApp\\nativehidport.dll", "nativehidport.dll");
        params.put(partSep.getShortName(), partSep);

        // Indexed list with default index 0; export reads its value as a number and subtracts 1,
        // so for example "3" becomes channel 2 on the bus.
        ISingleParamDef chNumPluBelongsTo = SingleParamDefFactory.createSingleParamDef(
                EConfig.ChannelNumber.toString(),
                ISingleParamDef.ParamValueType.vt_IndexedList,
                "Numer kanału", 0, new String[]{"1", "2", "3", "4"});
        params.put(chNumPluBelongsTo.getShortName(), chNumPluBelongsTo);

        // Thirty-two terminals numbered 1 to 32, turned into a zero-based card number in the same
        // way as the channel.
        ISingleParamDef CardNumWhichWasCreated = SingleParamDefFactory.createSingleParamDef(
                EConfig.TerminalNumber.toString(),
                ISingleParamDef.ParamValueType.vt_IndexedList,
                "Numer wagi (terminala)", 0,
                new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
                    "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24",
                    "25", "26", "27", "28", "29", "30", "31", "32"});
        params.put(CardNumWhichWasCreated.getShortName(), CardNumWhichWasCreated);

        // Index 0 maps to TExpBuf cm_Auto and any other index to cm_Barcode in export.
        ISingleParamDef sposob_obslugi_kodow_wazonych = SingleParamDefFactory.createSingleParamDef(
                EConfig.PluCreateMethod.toString(),
                ISingleParamDef.ParamValueType.vt_IndexedList,
                "Sposób tworzenia numeru PLU", 0, new String[]{
                    "numer towaru z automatu",
                    "numer towaru z kodu kreskowego"});
        params.put(sposob_obslugi_kodow_wazonych.getShortName(), sposob_obslugi_kodow_wazonych);

        // Index 0 maps to sl_Short and any other index to sl_Long.
        ISingleParamDef jako_kody_wazone = SingleParamDefFactory.createSingleParamDef(
                EConfig.PluWhatIsWeighed.toString(),
                ISingleParamDef.ParamValueType.vt_IndexedList,
                "Jako kody ważone", 0, new String[]{
                    "krótkie (np. 123)",
                    "długie (np. 280123???????)"});
        params.put(jako_kody_wazone.getShortName(), jako_kody_wazone);

        // PluStart and PluEnd are integers limited to 1..2000, with defaults 1 and 2000, and are
        // handed to verifyPluRecs as the short-code range.
        ISingleParamDef Kod_towaru_minus_1_do_od_kt_w_by_3_zacz = SingleParamDefFactory.createSingleParamDef(
                EConfig.PluStart.toString(),
                ISingleParamDef.ParamValueType.vt_Integer,
                "Kod początkowy (kody krótkie)", "1", 1, 2000);
        params.put(Kod_towaru_minus_1_do_od_kt_w_by_3_zacz.getShortName(), Kod_towaru_minus_1_do_od_kt_w_by_3_zacz);

        ISingleParamDef aKodyKoncowe = SingleParamDefFactory.createSingleParamDef(
                EConfig.PluEnd.toString(),
                ISingleParamDef.ParamValueType.vt_Integer,
                "Kod końcowy (kody krótkie)", "2000", 1, 2000);
        params.put(aKodyKoncowe.getShortName(), aKodyKoncowe);

    }

    @Override
    public void export(ILabelScaleController.EExportType exportType) throws ELabelScaleException {
        // The logger is static and shared by all TMedBus calls, so it is set before any packet is
        // built or sent.
        TMedBus.logger = this.log;
        msgAdd("EKSPORT DO WAGI O ID = " + deviceId, ILabelScaleProgressListener.LPVState.LPV_None);
        // Counters for records sent with an ACK for every packet, records that failed, and deleted
        // or unchanged records that were not sent; they feed the summary at the end.
        int cntOk = 0;
        int cntFail = 0;
        int cntNoExp = 0;
        try {
            TExpBuf expBuf = new TExpBuf(this, dataSource, properties);
            // For a clear-then-export run the device's export state is cleared first, and the run
            // then continues into the normal export below.
            if (exportType == ILabelScaleController.EExportType.et_ClearPosProductExport) {
                expBuf.clearAllPosProductExport(deviceId);
            }
            // A full clear is not supported: it reports an error, skips the transfer, and does not
            // update LastExportTime.
            if (exportType == ILabelScaleController.EExportType.et_ClearAll) {
                msgAdd("Urządzenie nie obsługuje kasowania bazy towarowej",
                        ILabelScaleProgressListener.LPVState.LPV_Error);
            } else {
                // Created before the buffer is prepared and formatted only after the transfer,
                // then stored as LastExportTime.
                final IDateTime iDateTime = TDateTimeFactory.createDateTime();
                boolean tryExp = true;
                expBuf.prepareExpBuf(deviceId, exportType);

                expBuf.verifyPluRecs(
                        getParamAsIndex(EConfig.PluCreateMethod) == 0
                        ? TExpBuf.EPluCreateMehod.cm_Auto : TExpBuf.EPluCreateMehod.cm_Barcode,
                        getParamAsIndex(EConfig.PluWhatIsWeighed) == 0
                        ? TExpBuf.ECodeSL.sl_Short : TExpBuf.ECodeSL.sl_Long,
                        getParamAsInt(EConfig.PluStart),
                        getParamAsInt(EConfig.PluEnd));
                // Nothing to send means no driver check and no USB open, but LastExportTime is
                // still written below.
                if (expBuf.getCountToSend() == 0) {
                    tryExp = false;
                }
                if (tryExp) {
                    File fileUsbSterownikDll = new File(getParamAsString(EConfig.UsbHidDll));
                    if (!fileUsbSterownikDll.exists()) {
                        msgAdd("Brak sterownika USB : " + fileUsbSterownikDll.getAbsolutePath(),
                                ILabelScaleProgressListener.LPVState.LPV_Error);
                    } else {
                        IUsbHid usb = null;
                        // If the value cannot be parsed, getParamAsInt returns -1, which gives -2
                        // here.
                        int channeNo = getParamAsInt(EConfig.ChannelNumber) - 1;
                        int cardNo = getParamAsInt(EConfig.TerminalNumber) - 1;
                        try {
                            msgAdd("Otwarcie portu USB", ILabelScaleProgressListener.LPVState.LPV_None);
                            usb = TUsbHidFactory.createUsbHidPort(
                                    fileUsbSterownikDll.getParent(), "Native", log);
                            usb.open("US-BUS CONTROLLER");
                            // Marks the open-port message as OK only after open returns, so a
                            // failure leaves it to the catch below.
                            msgS(ILabelScaleProgressListener.LPVState.LPV_Ok);
                            ArrayList<TExpBuf.TPluRec> lst = expBuf.getPluRecs();
                            if (lst.size() > 0) {
                                msgAdd("Przetwarzanie - towary",
                                        ILabelScaleProgressListener.LPVState.LPV_Percent, lst.size());
                            }
                            // The abort check is made before each record, so an abort stops after
                            // the current record and the finally block still closes the port and
                            // saves the results.
                            for (int cnt = 0; cnt < lst.size() && !isAborted(); cnt++) {
                                TExpBuf.TPluRec plurec = lst.get(cnt);
                                if ((plurec.status == TExpBuf.EStatus.st_Add) || (plurec.status == TExpBuf.EStatus.st_Upd)) {
                                    // A record may need several packets; the record counts as sent
                                    // only if every packet is ACKed. For example, with three
                                    // packets where the second gets no ACK, trOk is
                                    // {true,false,true} and cntFail grows by one.
                                    ArrayList<TMedBus.IntTab> smallPlu = TMedBus.makePlu(plurec);
                                    boolean[] trOk = new boolean[smallPlu.size()];
                                    for (int i = 0; i < smallPlu.size(); i++) {
                                        TMedBus.Packet pack = TMedBus.makePacket(
                                                TMedBus.MedBusFunction.ProductWrite,
                                                smallPlu.get(i).tab, channeNo, cardNo);
                                        TMedBus.ReceivePacket resPacket = new TMedBus.ReceivePacket(
                                                TMedBus.sendAndReceive(usb, pack));
                                        // A reply that is neither ACK nor error leaves false here
                                        // without a log entry.
                                        trOk[i] = resPacket.isACK();
                                        if (resPacket.isError()) {
                                            log.logEvent(Level.SEVERE, "Błąd wysyłania towaru", resPacket.getError());
                                        }
                                    }
                                    plurec.trOk = isOk(trOk);
                                    if (plurec.trOk) {
                                        cntOk++;
                                    } else {
                                        cntFail++;
                                    }
                                } else if (plurec.status == TExpBuf.EStatus.st_Del) {
                                    log.logEvent(Level.WARNING,
                                            "Waga Medesa Basic Label Scale nie obsługuje kasowania towarów plu = " + plurec.plu);
                                    plurec.trOk = true;
                                    cntNoExp++;
                                } else {
                                    log.logEvent(Level.INFO,
                                            "Waga Medesa Basic Label Scale nie musi nic robić status towaru o plu = " + plurec.plu + " jest " + plurec.status);
                                    plurec.trOk = true;
                                    cntNoExp++;
                                }
                                // Progress uses the zero-based index against the total of
                                // lst.size() passed when the percent message was added.
                                msgP(cnt);
                            }
                        } catch (EUsbException ex) {
                            ex.printStackTrace();
                            msgAdd("Błąd otwarcia portu USB ", ILabelScaleProgressListener.LPVState.LPV_Error);
                        } finally {
                            if (usb != null) {
                                usb.close();
                            }
                            expBuf.saveTrOk(deviceId);
                        }
                    }
                }
                String lastExportTime = iDateTime.toStringFormatted("yyyyMMddHHmmssSSS");
                properties.writeProperty(deviceId, "LastExportTime", lastExportTime);
            }
            // The detailed summary is shown only when at least one record failed; otherwise the
            // counts are not reported.
            if (cntFail > 0) {
                msgAdd("Operacja zakończona z błędami", ILabelScaleProgressListener.LPVState.LPV_Warning);
                msgAdd("Nie eksportowane " + cntNoExp, ILabelScaleProgressListener.LPVState.LPV_Ok);
                msgAdd("Wysłano " + cntOk + " towarów", ILabelScaleProgressListener.LPVState.LPV_Ok);
                msgAdd("Nie wysłano " + cntFail + " towarów", ILabelScaleProgressListener.LPVState.LPV_Warning);
            } else {
                msgAdd("Zakończono poprawnie", ILabelScaleProgressListener.LPVState.LPV_Ok);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            msgS(ILabelScaleProgressListener.LPVState.LPV_Error);
            final String errorMsg = "Błąd podczas przesyłania danych do wagi o id = " + deviceId;
            msgNotifyError(errorMsg + "\n" + ex.getMessage(), ex);
            throw new ELabelScaleException(errorMsg, ex);
        }

    }

    /**
     * Returns true only when no element is false, so an empty array, for a record that produced no
     * packets, counts as success.
     */
    private boolean isOk(boolean[] trOk) {
        for (boolean isOk : trOk) {
            if (!isOk) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the port, sends one PrintHeaderRead packet and reports whether the reply is free of
     * errors; any throwable, such as a missing driver, yields false after the port is closed.
     */
    private boolean testConnection() {
        IUsbHid usb = null;
        try {
            File fileUsbSterownikDll = new File(getParamAsString(EConfig.UsbHidDll));
            usb = TUsbHidFactory.createUsbHidPort(
                    fileUsbSterownikDll.getParent(), "Native", log);
            usb.open("US-BUS CONTROLLER");
            // The three-element data array's length, 3, is passed where export passes the channel
            // number, with card 0.
            int[] data = {0, 0, 0};
            TMedBus.Packet recPacket = TMedBus.sendAndReceive(usb, TMedBus.makePacket(
                    TMedBus.MedBusFunction.PrintHeaderRead, data,
                    data.length, 0));
            if (recPacket.isError()) {
                recPacket.getError().printStackTrace();
                msgAdd("Błąd komunikacji z urządzeniem", ILabelScaleProgressListener.LPVState.LPV_Error);
            } else {
                msgAdd("Komunikacja poprawna", ILabelScaleProgressListener.LPVState.LPV_Ok);
            }
            return !recPacket.isError();
        } catch (Throwable ex) {
            ex.printStackTrace();
            msgAdd("Błąd otwarcia portu USB ", ILabelScaleProgressListener.LPVState.LPV_Error);
        } finally {
            if (usb != null) {
                usb.close();
            }
        }
        return false;
    }

    /**
     * Zero-based position of the chosen entry in an indexed-list parameter.
     */
    private int getParamAsIndex(EConfig param) {
        return this.config.getParam(param.toString()).getValueIndex();
    }

    /**
     * Parses the parameter's value as a decimal integer; a non-numeric value is logged and gives
     * -1 instead of throwing.
     */
    private int getParamAsInt(EConfig param) {
        try {
            return Integer.valueOf(this.config.getParam(param.toString()).getValue());
        } catch (NumberFormatException num) {
            log.logEvent(Level.SEVERE, "Błąd odczytu parametru konfiguracji wagi: " + param.toString(), num);
            return -1;
        }
    }

    private String getParamAsString(EConfig param) {
        return this.config.getParam(param.toString()).getValue();
    }

}
